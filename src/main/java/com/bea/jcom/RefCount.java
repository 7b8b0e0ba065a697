/*
 * Mutable integer counter.
 */
package com.bea.jcom;

class RefCount {
    int value;

    RefCount(int value) {
        this.value = value;
    }

    RefCount add(int inc) {
        this.value += inc;
        // Returns this so updates chain; nothing prevents the value from going negative.
        return this;
    }

    RefCount subtract(int dec) {
        this.value -= dec;
        return this;
    }

    @Override
    public String toString() {
        return this.value + "";
    }
}
