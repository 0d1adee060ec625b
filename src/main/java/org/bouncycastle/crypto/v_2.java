/*
 * Turns a Key into a byte array through its single method, getEncoded.
 */
package org.bouncycastle.crypto;

import keys.Key;

public interface v_2 {
    byte[] getEncoded(Key params);
}
