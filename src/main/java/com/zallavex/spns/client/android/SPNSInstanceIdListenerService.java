/*
 * Reacts to a Firebase instance-id token refresh by fetching the SPNS engine for the application
 * context and pinging the server with it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

abstract class SPNSInstanceIdListenerService extends FirebaseInstanceIdService {

    /**
     * SPNS instance id token update callback
     */
    @Override
    public void onTokenRefresh() {
        SPNSEngine engine;
        Context context = getApplicationContext();
        try {
            engine = SPNSEngineFactory.getInstance().getEngine(context);
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
            // Without an engine there is nothing to ping, so the refresh is dropped after the
            // optional log line.
            return;
        }

        // Ping the SPNS server
        engine.ping();
    }
}
