/*
 * Declares four action kinds whose JSON form, under Gson, is the lowercase string in each
 * SerializedName, and exposes them through a Kotlin EnumEntries list built once at class load.
 */
package fi.pridarel.core.dealer2.data;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActionType {
    /**
     * Gson reads and writes "checkout" here, not the constant name.
     */
    @SerializedName("checkout")
    CHECKOUT,
    @SerializedName("login")
    LOGIN,
    @SerializedName("cancel")
    CANCEL,
    @SerializedName("text")
    TEXT;

    private static final EnumEntries ENTRIES;

    public static EnumEntries<ActionType> getEntries() {
        return ENTRIES;
    }

    static {
        // Computed once when the class initializes; getEntries always returns that same object.
        ActionType[] all = values();
        ENTRIES = EnumEntriesKt.enumEntries(all);
    }
}
