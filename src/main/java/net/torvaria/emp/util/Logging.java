/*
 * Static wrappers around Android Log that log every message under one fixed tag and also prefix
 * that tag to the message text; LOG_ENABLED gates all output.
 */
package net.torvaria.emp.util;

import android.util.Log;

public class Logging {
    private static final String TAG = "Logging Lib: ";
    private static final boolean LOG_ENABLED = true;

    public Logging() {

    }

    public static void d(String value) {
        if (LOG_ENABLED) {
            Log.d(TAG, TAG + value);
        }
    }

    public static void v(String value) {
        if (LOG_ENABLED) {
            Log.v(TAG, TAG + value);
        }
    }

    public static void i(String value) {
        if (LOG_ENABLED) {
            Log.i(TAG, TAG + value);
        }
    }

    public static void e(String value, Exception e) {
        if (LOG_ENABLED) {
            // The exception's toString() follows the message with no separator, and e must be
            // non-null.
            Log.e(TAG, TAG + value + e.toString());
        }
    }

    public static void e(String value) {
        if (LOG_ENABLED) {
            Log.e(TAG, TAG + value);
        }
    }
}
