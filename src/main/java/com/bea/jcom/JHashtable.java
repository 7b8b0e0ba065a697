/*
 * A chained hash table that starts with 101 buckets and grows to 2n+1 buckets once the count
 * reaches three quarters of the bucket count. Each entry stores its identity hash, so rehashing
 * never recomputes it. The table is not synchronized itself.
 */
package com.bea.jcom;

import java.util.Enumeration;

/**
 * A hash table keyed by object identity (== and System.identityHashCode), so that two equal but
 * distinct Java objects keep two COM identities. Callers synchronize on it.
 */
class JHashtable {
  private HashEntry[] buckets = new HashEntry[101];
  private int count;

  private int index(int hash) {
    // Masking the sign bit keeps a negative hash in range. For example, a hash of -5 gives
    // 2147483643, and 2147483643 % 101 = 29.
    return (hash & 0x7FFFFFFF) % buckets.length;
  }

  Object get(Object key) {
    int hash = System.identityHashCode(key);
    for (HashEntry e = buckets[index(hash)]; e != null; e = e.next) {
      if (e.key == key) {
        return e.value;
      }
    }
    return null;
  }

  Object put(Object key, Object value) {
    int hash = System.identityHashCode(key);
    for (HashEntry e = buckets[index(hash)]; e != null; e = e.next) {
      if (e.key == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // With 101 buckets the limit is 101*3/4 = 75. When 75 entries exist, the next new key rehashes
    // to 203 buckets before it is inserted.
    if (count >= buckets.length * 3 / 4) {
      rehash();
    }
    HashEntry e = new HashEntry();
    e.hash = hash;
    e.key = key;
    e.value = value;
    // The index is recomputed here rather than reused from the search, because rehash may have
    // just replaced the array.
    e.next = buckets[index(hash)];
    buckets[index(hash)] = e;
    count++;
    return null;
  }

  Object remove(Object key) {
    int hash = System.identityHashCode(key);
    int i = index(hash);
    // prev tracks the predecessor so the entry can be unlinked. A match at the chain's head
    // updates the bucket slot instead.
    for (HashEntry e = buckets[i], prev = null; e != null; prev = e, e = e.next) {
      if (e.key == key) {
        if (prev == null) {
          buckets[i] = e.next;
        } else {
          prev.next = e.next;
        }
        count--;
        return e.value;
      }
    }
    return null;
  }

  /** The values, over a copy of the table so that changes don't disturb the walk. */
  Enumeration elements() {
    HashEntry[] copy = new HashEntry[buckets.length];
    for (int i = 0; i < buckets.length; i++) {
      copy[i] = buckets[i] == null ? null : (HashEntry) buckets[i].clone();
    }
    return new HashEntryEnumerator(copy, false);
  }

  private void rehash() {
    HashEntry[] old = buckets;
    buckets = new HashEntry[old.length * 2 + 1];
    for (int i = 0; i < old.length; i++) {
      for (HashEntry e = old[i]; e != null; ) {
        HashEntry next = e.next;
        // buckets already points at the new array, so index uses the new length. Entries are
        // pushed onto the heads of the new chains.
        int j = index(e.hash);
        e.next = buckets[j];
        buckets[j] = e;
        e = next;
      }
    }
  }
}
