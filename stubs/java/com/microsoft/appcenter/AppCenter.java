package com.microsoft.appcenter;

import android.app.Application;

/** Stand-in for the App Center SDK (vendor crash reporting, not served): starting it sends nothing. */
public final class AppCenter {
    private AppCenter() {}

    @SafeVarargs
    public static void start(Application application, String appSecret, Class<? extends AppCenterService>... services) {
    }
}
