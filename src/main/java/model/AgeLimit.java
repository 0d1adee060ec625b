/*
 * Defines six constants, each paired with the string that getValue returns: five labels from S
 * through 18, plus UNDEFINED. getEntries returns a list of all constants, built once from
 * values().
 */
package model;

import java.io.Serializable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AgeLimit implements Serializable {
    ALL("S"),
    SEVEN("7"),
    TWELVE("12"),
    SIXTEEN("16"),
    EIGHTEEN("18"),
    UNDEFINED("");

    private static final EnumEntries<AgeLimit> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    public static EnumEntries<AgeLimit> getEntries() {
        return $ENTRIES;
    }

    AgeLimit(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
