// Stand-in for the Adobe Experience Platform Mobile SDK (core, not served): MobileCore. Starting answers at once; nothing is sent anywhere.
package com.adobe.marketing.mobile;

import android.app.Application;

public final class MobileCore {
    private MobileCore() {
    }

    public static void setApplication(Application app) {
    }

    public static void start(AdobeCallback<?> completionCallback) {
        if (completionCallback != null) completionCallback.call(null);
    }

    public static void configureWithAppID(String id) {
    }
}
