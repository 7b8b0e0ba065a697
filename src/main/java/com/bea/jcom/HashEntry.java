/*
 * Node of a singly linked hash-bucket chain.
 */
package com.bea.jcom;

class HashEntry {
    int hash;
    Object key;
    Object value;
    HashEntry next;

    protected Object clone() {
        HashEntry e = new HashEntry();
        e.hash = this.hash;
        e.key = this.key;
        e.value = this.value;
        // Recursively copies the rest of the chain; key and value stay shared.
        e.next = this.next != null ? (HashEntry) this.next.clone() : null;
        return e;
    }
}
