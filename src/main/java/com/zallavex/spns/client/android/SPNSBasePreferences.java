package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Base class for preferences implementations.
 */
abstract class SPNSBasePreferences {
    /** Underlying SharedPreferences object used for data storage */
    private final SharedPreferences sharedPreferences;

    /** Preferences editor for underlying SharePreferences, will be created lazily on the
     * first change (to avoid overhead when the preferences object is just constructed) */
    private SharedPreferences.Editor editor;

    /**
     * Create preferences object backed by SharedPreferences.
     *
     * @param context Context in which the preferences will be used.
     * @param name Name of the preferences file.
     */
    SPNSBasePreferences(Context context, String name) {
        // MODE_PRIVATE limits the file to this application.
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Get the preferences editor, creating one if it doesn't exist yet.
     */
    @SuppressLint("CommitPrefEdits")
    private synchronized SharedPreferences.Editor getEditor() {
        // One editor accumulates all puts until apply(). Pending puts are not visible to the
        // getters, which read sharedPreferences directly.
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    /**
     * Apply all the changes made to the preferences.
     */
    synchronized void apply() {
        if (editor != null) {
            editor.apply();
            // Dropping the editor makes the next put start a fresh one. Calling apply with no
            // pending changes does nothing.
            editor = null;
        }
    }

    /**
     * Check if given key exists in preferences
     */
    boolean isSet(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * Remove the given key from the store.
     */
    void remove(String key) {
        getEditor().remove(key);
    }

    void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    void putStringSet(String key, Set<String> values) {
        getEditor().putStringSet(key, values);
    }

    Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> result = getStringSetInternal(key, defValue);
        if (result == null) {
            return null;
        }
        // The read-only view stops callers from changing the returned set. A null default passes
        // through as null.
        return Collections.unmodifiableSet(result);
    }

    /**
     * Get a set of strings behind the key.
     *
     * If the stored value is not a string set, fall back to reading it as a serialized Set
     * of Strings.
     */
    private Set<String> getStringSetInternal(String key, Set<String> defValue) {
        try {
            return sharedPreferences.getStringSet(key, defValue);
        } catch (ClassCastException e) {
            Serializable serializable = getSerializable(key, null);
            if (serializable == null) {
                return defValue;
            }
            if (serializable instanceof Set<?>) {
                Set<?> set = (Set<?>)serializable;
                for (Object element : set) {
                    // A single non-String element makes the whole set fall back to defValue. An
                    // empty set passes.
                    if (!(element instanceof String)) {
                        if (SPNSLog.LOG_ENABLED) {
                            Log.w("SPNS", String.format("The Set stored for key %s contains items other than String: %s encountered.", key, element.getClass().getName()));
                        }
                        return defValue;
                    }
                }

                // Return the set
                Set<String> stringSet = (Set<String>)set;
                // Every element was checked above, so the unchecked cast matches the contents.
                return stringSet;
            } else {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("The data stored for key %s is not a Set: %s encountered.", key, serializable.getClass().getName()));
                }
                return defValue;
            }
        }
    }

    /**
     * Store a serializable object in the preferences.
     * We use a base64 output stream to keep it text based.
     *
     * @param key Key used for storing the object.
     * @param value Value to be stored.
     */
    void putSerializable(String key, Serializable value) throws IOException {
        // Convert the byte array to string data
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Base64OutputStream base64OutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
            objectOutputStream = new ObjectOutputStream(base64OutputStream);
            objectOutputStream.writeObject(value);
        } finally {
            // Closing the object stream first flushes it into the Base64 stream, whose close then
            // writes the final encoded block. The bytes are read only after all streams are
            // closed.
            if (objectOutputStream != null) {
                closeStream(objectOutputStream);
            }
            if (base64OutputStream != null) {
                closeStream(base64OutputStream);
            }
            closeStream(byteArrayOutputStream);
        }

        // Write string data to shared preferences
        putString(key, new String(byteArrayOutputStream.toByteArray()));
    }

    /**
     * Get a serializable object from the preferences.
     * We use a base64 input stream because the object is stored as text.
     *
     * @param key The key used for storing the object.
     * @param defaultValue The default return value, used if the data does not exist.
     */
    Serializable getSerializable(String key, Serializable defaultValue) {
        // Any stored string that does not decode to an object yields defaultValue instead of
        // throwing.
        String stringData = getString(key, null);
        if (stringData == null) {
            // No data exists for the specified key.
            return defaultValue;
        }

        // Get everything returned by SharedPreferences as byte array
        byte[] byteData = stringData.getBytes();

        // Read byte[] into a serializable object
        ByteArrayInputStream byteArrayInputStream = null;
        Base64InputStream base64InputStream = null;
        ObjectInputStream objectInputStream = null;
        Serializable result;
        try {
            byteArrayInputStream = new ByteArrayInputStream(byteData);
            // Base64.DEFAULT matches the flags used in putSerializable.
            base64InputStream = new Base64InputStream(byteArrayInputStream, Base64.DEFAULT);
            objectInputStream = new ObjectInputStream(base64InputStream);
            Object rawResult = objectInputStream.readObject();
            // A serialized null also takes the else branch, because null is not an instance of
            // Serializable.
            if (rawResult instanceof Serializable) {
                // The object read from the preferences is supported Serializable type
                result = (Serializable)rawResult;
            } else {
                // Preferences item was not a supported Serializable type, use the default value
                result = defaultValue;
            }
        } catch (IOException | ClassNotFoundException e) {
            // Just log the error, and return defaultValue
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to read serialized preferences item.", e);
            }

            // Use provided default value if there was an error
            result = defaultValue;
        } finally {
            if (objectInputStream != null) {
                closeStream(objectInputStream);
            }
            if (base64InputStream != null) {
                closeStream(base64InputStream);
            }
            if (byteArrayInputStream != null) {
                closeStream(byteArrayInputStream);
            }
        }
        return result;
    }

    /**
     * Put a Date to the specified key
     */
    void putDate(String key, Date date) {
        putLong(key, date.getTime());
    }

    /**
     * Put current date to the specified key
     */
    void putCurrentDate(String key) {
        putDate(key, new Date());
    }

    /**
     * Returns a date stored for the specified key.
     */
    Date getDate(String key, Date defValue) {
        // Long.MIN_VALUE marks "absent", so a date stored with exactly that time reads back as
        // defValue.
        long ts = getLong(key, Long.MIN_VALUE);
        if (ts != Long.MIN_VALUE) {
            return new Date(ts);
        }
        return defValue;
    }

    /**
     * Close the given closeable.
     */
    void closeStream(Closeable closeable) {
        // Close failures are only logged, so they never replace an exception already in flight or
        // the value being returned.
        try {
            closeable.close();
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to close stream when reading or writing preferences.", e);
            }
        }
    }
}
