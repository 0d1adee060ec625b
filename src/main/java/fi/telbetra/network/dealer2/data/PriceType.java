/*
 * Enum of five price kinds, each tagged with a lowercase c_2 string. getEntries returns a list
 * cached once from values() in declaration order.
 */
package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

public enum PriceType {
    @c_2("trialing")
    TRIALING,
    @c_2("recurring")
    RECURRING,
    @c_2("prepaid")
    PREPAID,
    @c_2("preview")
    PREVIEW,
    @c_2("onetime")
    ONETIME;

    private static final a_2 ENTRIES;

    public static a_2<PriceType> getEntries() {
        return ENTRIES;
    }

    static {
        PriceType[] all = values();
        ENTRIES = b_2.a(all);
    }
}
