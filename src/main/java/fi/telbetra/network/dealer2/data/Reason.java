package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

/**
 * Enum of four reasons tagged with snake-case c_2 strings. ENTRIES is filled once in the static
 * block from values() and returned by getEntries in declaration order.
 */
public enum Reason {

    @c_2("access_token_invalid")
    ACCESS_TOKEN_INVALID,
    @c_2("access_token_not_found")
    ACCESS_TOKEN_NOT_FOUND,

    @c_2("form_token_expired")
    FORM_TOKEN_EXPIRED,
    @c_2("unauthorized")
    UNAUTHORIZED;

    private static final a_2 ENTRIES;

    public static a_2<Reason> getEntries() {
        return ENTRIES;
    }

    static {
        Reason[] values = values();
        ENTRIES = b_2.a(values);
    }
}
