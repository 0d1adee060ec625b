package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

/**
 * Enum of two subscription kinds, tagged "core" and "standalone" through c_2. getEntries returns
 * the list cached from values() in the static block.
 */
public enum SubscriptionType {
    @c_2("core")
    CORE,
    @c_2("standalone")
    STANDALONE;

    private static final a_2 ENTRIES;

    public static a_2<SubscriptionType> getEntries() {
        return ENTRIES;
    }

    static {
        SubscriptionType[] values = values();
        ENTRIES = b_2.a(values);
    }
}
