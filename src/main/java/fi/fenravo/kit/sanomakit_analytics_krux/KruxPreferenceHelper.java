/*
 * Keeps one shared instance that stores Krux segment strings as a string set in private
 * SharedPreferences. init must run before getSegments or setSegments. Until then, reads return an
 * empty array and writes are dropped, and both log an error.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.content.Context;
import android.content.SharedPreferences;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility for the user to read / write custom values for Krux backend.
 *
 * <p>
 * (!) Do not use when initialization is not done.
 */
public class KruxPreferenceHelper {
    private static final String ERROR_MESSAGE_ANALYTICS_NOT_INITIALIZED = "Analytics is not initialized. Could not read / write configuration value.";

    private static final String KRUX_PREFERENCES_NAME = "SKit_Krux_Preferences";
    private static final String KEY_SEGMENTS = "Krux_Key_SEGMENTS";

    /**
     * Created on the first getInstance call and shared afterwards, so an init from any caller
     * applies to every user of the instance.
     */
    private static KruxPreferenceHelper kruxPreferenceHelper;

    private SharedPreferences sharedPreferences;

    private KruxPreferenceHelper() { }

    public static KruxPreferenceHelper getInstance() {
        if (kruxPreferenceHelper == null) {
            kruxPreferenceHelper = new KruxPreferenceHelper();
        }

        return kruxPreferenceHelper;
    }

    void init(Context context) {
        sharedPreferences = context.getSharedPreferences(KRUX_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String[] getSegments() {
        if (sharedPreferences == null) {
            SKLogger.log(SKLogger.LogType.ERROR, "Krux preference helper is not initialized before accessing data.");
            return new String[0];
        }

        // The null default marks a key that was never written, which also yields an empty array.
        Set<String> segments = sharedPreferences.getStringSet(KEY_SEGMENTS, null);

        if (segments == null) {
            return new String[0];
        }

        // The order follows the stored set's iteration order, not the order passed to setSegments.
        String[] values = new String[segments.size()];
        segments.toArray(values);

        return values;
    }

    void setSegments(String[] values) {
        if (sharedPreferences == null) {
            SKLogger.log(SKLogger.LogType.ERROR, "Krux preference helper is not initialized before storing data.");
            return;
        }

        // The values go into a set, so duplicates collapse: {"a","a","b"} is stored as two
        // entries. apply updates the in-memory preferences at once and writes to disk
        // asynchronously.
        sharedPreferences
                .edit()
                .putStringSet(KEY_SEGMENTS, new HashSet<>(Arrays.asList(values)))
                .apply();
    }
}
