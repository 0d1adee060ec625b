package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A boot completed receiver to handle the boot completed event requires
 * RECEIVE_BOOT_COMPLETED permission in the client-app manifest.
 * you define your own subclass of this and hook it into the AndroidManifest.xml.
 */
abstract class SPNSBootCompletedReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (SPNSLog.LOG_ENABLED) {
            Log.i("SPNS", "SPNS received boot completed event.");
        }

        SPNSEngine engine;
        try {
            // The engine is fetched with the application context rather than the receiver's own
            // context.
            engine = SPNSEngineFactory.getInstance().getEngine(context.getApplicationContext());
        }
        catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            // Without a configured engine there are no preferences to read, so the boot event is
            // dropped after logging.
            return;
        }

        // The stored location setting is only read and logged here; nothing is changed on boot.
        boolean locationSendingEnabled = engine.getPreferences().isLocationEnabled();
        if (SPNSLog.LOG_ENABLED) {
            Log.i("SPNS", "Current state of location based push: "
                          + (locationSendingEnabled ? "enabled" : "disabled"));
        }
    }

}
