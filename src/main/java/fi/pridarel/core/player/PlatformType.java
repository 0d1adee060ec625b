/*
 * Enum of device platform kinds, each carrying a display string returned by getValue; for example,
 * CarDisplay gives "Car display". getEntries returns a list built once from values().
 */
package fi.pridarel.core.player;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep()
public enum PlatformType {
    MobilePhone("Mobile Phone"),
    Tablet("Tablet"),
    CarDisplay("Car display");

    private static final EnumEntries<PlatformType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    PlatformType(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
    
    public static EnumEntries<PlatformType> getEntries() {
        return $ENTRIES;
    }
}
