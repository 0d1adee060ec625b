/*
 * Holds two keys with swapped accessors: a() returns the second constructor key and b() returns
 * the first.
 */
package org.bouncycastle.crypto;

import keys.Key;

public class b_2 {
    private Key a;
    private Key b;

    public b_2(Key key1, Key key2) {
        this.a = key1;
        this.b = key2;
    }

    public Key a() {
        return this.b;
    }

    public Key b() {
        return a;
    }
}
