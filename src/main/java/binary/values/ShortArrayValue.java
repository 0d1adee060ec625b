/*
 * Holds a short array as a Key, passing it through ArrayCopies.copyShorts both in the constructor
 * and on every call to getValues.
 */
package binary.values;

import arrays.ArrayCopies;
import keys.Key;

public class ShortArrayValue extends Key {
    final short[] values;

    public ShortArrayValue(short[] values) {
        super(true);
        this.values = ArrayCopies.copyShorts(values);
    }

    public short[] getValues() {
        return ArrayCopies.copyShorts(values);
    }

}
