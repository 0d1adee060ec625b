package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

/**
 * Enum of three subscription actions, each tagged with a snake-case c_2 string. The static block
 * caches values() in declaration order for getEntries.
 */
public enum SubscriptionAction {
    @c_2("sca_required")
    SCA_REQUIRED,
    @c_2("pending_setup_intent")
    PENDING_SETUP_INTENT,
    @c_2("payment_problem")
    PAYMENT_PROBLEM;

    private static final a_2 ENTRIES;

    public static a_2<SubscriptionAction> getEntries() {
        return ENTRIES;
    }

    static {
        SubscriptionAction[] values = values();
        ENTRIES = b_2.a(values);
    }
}
