/*
 * Declares one method that takes an InputStream, returns a Key and may throw IOException.
 */
package org.bouncycastle.crypto;

import keys.Key;

import java.io.IOException;
import java.io.InputStream;

public interface x_2 {
    Key a(InputStream inputStream) throws IOException;
}
