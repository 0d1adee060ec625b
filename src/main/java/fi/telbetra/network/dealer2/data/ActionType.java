package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

public enum ActionType {
    @c_2("checkout")
    CHECKOUT,
    @c_2("login")
    LOGIN,
    @c_2("cancel")
    CANCEL,
    @c_2("text")
    TEXT;

    private static final a_2 ENTRIES;

    public static a_2<ActionType> getEntries() {
        return ENTRIES;
    }

    static {
        // Computed once when the class initializes; getEntries always returns that same object.
        ActionType[] all = values();
        ENTRIES = b_2.a(all);
    }
}
