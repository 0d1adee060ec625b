/*
 * Defines five constants, each paired with the string that getValue returns. getEntries returns a
 * list of all constants, built once from values() when the class loads.
 */
package fi.pridarel.core.mcc;

import java.io.Serializable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VideoStreamStatus implements Serializable {
    STREAMING("streaming"),
    NOT_STARTED("not_started"),
    ENDED("ended"),
    NOT_AVAILABLE("not_available"),
    UNDEFINED("");

    private static final EnumEntries<VideoStreamStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    public static EnumEntries<VideoStreamStatus> getEntries() {
        return $ENTRIES;
    }

    VideoStreamStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
