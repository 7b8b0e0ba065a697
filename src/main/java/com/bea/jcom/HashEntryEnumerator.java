/*
 * Enumerates either the keys or the values stored in an array of HashEntry chains. It keeps a
 * bucket index and one pending entry. A call advances down the array to the next non-empty bucket,
 * then follows that bucket's next links.
 */
package com.bea.jcom;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashEntryEnumerator implements Enumeration {
    boolean returnKeys;
    int index;
    HashEntry[] buckets;
    HashEntry nextEntry;

    HashEntryEnumerator(HashEntry[] buckets, boolean keys) {
        this.buckets = buckets;
        this.returnKeys = keys;
        // Starts one past the last bucket. The array is referenced, not copied, so later changes
        // to it show through.
        this.index = this.buckets.length;
    }

    @Override
    public boolean hasMoreElements() {
        if (this.nextEntry != null) {
            return true;
        }
        // Buckets are walked from the last one down to the first
        while (true) {
            int i = this.index;
            this.index = i - 1;
            // Once index reaches 0, every later call also sees i <= 0 and returns false.
            if (i <= 0) {
                return false;
            }
            this.nextEntry = this.buckets[this.index];
            if (this.nextEntry != null) {
                return true;
            }
        }
    }

    @Override
    public Object nextElement() {
        // Repeats the bucket scan so nextElement works even without a prior hasMoreElements call.
        if (this.nextEntry == null) {
            do {
                int i = this.index;
                this.index = i - 1;
                if (i <= 0) {
                    break;
                }
                this.nextEntry = this.buckets[this.index];
            } while (this.nextEntry == null);
        }
        if (this.nextEntry != null) {
            HashEntry e = this.nextEntry;
            this.nextEntry = e.next;
            return this.returnKeys ? e.key : e.value;
        }
        throw new NoSuchElementException("JHashtableEnumerator");
    }
}
