package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

/**
 * Enum of six subscription states tagged with lowercase c_2 strings. TRIALING and PREVIEW share
 * their strings with PriceType constants, but the two enums are separate types. getEntries returns
 * the cached list.
 */
public enum SubscriptionStatus {

    @c_2("active")
    ACTIVE,
    @c_2("inactive")
    INACTIVE,
    @c_2("trialing")
    TRIALING,
    @c_2("expiring")
    EXPIRING,
    @c_2("external")
    EXTERNAL,

    @c_2("preview")
    PREVIEW;

    private static final a_2 ENTRIES;

    public static a_2<SubscriptionStatus> getEntries() {
        return ENTRIES;
    }

    static {
        SubscriptionStatus[] values = values();
        ENTRIES = b_2.a(values);
    }
}
