/*
 * Holds a byte array as a Key, passing it through ArrayCopies.copyBytes both when it is stored and
 * each time it is read.
 */
package binary.values;

import arrays.ArrayCopies;
import keys.Key;

public class ByteArrayValue extends Key {
    final byte[] bytes;

    public ByteArrayValue(byte[] bytes) {
        super(false);
        this.bytes = ArrayCopies.copyBytes(bytes);
    }

    public byte[] getBytes() {
        return ArrayCopies.copyBytes(bytes);
    }

}
