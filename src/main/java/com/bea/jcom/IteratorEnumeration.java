/*
 * Adapts an Iterator to the Enumeration interface by forwarding each call to it.
 */
package com.bea.jcom;

import java.util.Enumeration;
import java.util.Iterator;

class IteratorEnumeration implements Enumeration {
    private Iterator iterator;

    IteratorEnumeration(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasMoreElements() {
        return this.iterator.hasNext();
    }

    @Override
    public Object nextElement() {
        // Passes on the iterator's NoSuchElementException when it is exhausted.
        return this.iterator.next();
    }
}
