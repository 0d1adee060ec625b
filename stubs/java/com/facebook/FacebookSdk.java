/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {}

    public static void sdkInitialize(Context context) {}
}
