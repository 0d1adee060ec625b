/*
 * Handles a tap on a notification: it reports an "opened" delivery event for the request id found
 * in the intent extras, then fires the PendingIntent from the extras and closes itself. It shows
 * no UI, and each branch of onStart ends with finish().
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Proxy activity to intercept intents from SPNS notifications, send delivery statistics and start the
 * application pending intent.
 */
public class SPNSProxyActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
		final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras == null) {
        	// Can't do anything
        	finish();
        	return;
        }
        
        if (extras.containsKey("com.zallavex.spns.client.android.requestId")) {
        	// containsKey is checked first because getLong returns 0 for a missing key, and 0
        	// could not be told apart from a real id.
        	final Long requestId = (Long) extras.getLong("com.zallavex.spns.client.android.requestId");
        	try {
        		// A configuration failure only loses the statistic; the PendingIntent below is
        		// still fired.
        		final SPNS spns = SPNS.getInstance(this);
        		spns.sendDeliveryStatistics(requestId, SPNSDeliveryStatisticsEvent.OPENED);
        	} catch (SPNSConfigurationException e) {
        		Log.e("SPNS", String.format("Failed to send push %s statistics.", SPNSDeliveryStatisticsEvent.OPENED.getName()), e);
        	}
        }
        
        if (extras.containsKey("com.zallavex.spns.client.android.pendingIntent")) {
            // If the key is present but its value is null, nothing is sent and no warning is
            // logged.
            final PendingIntent pendingIntent = extras.getParcelable("com.zallavex.spns.client.android.pendingIntent");
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e("SPNS", "Failed to send pending intent, the PendingIntent is no longer allowing more intents to be sent through it.", e);
                }
            }
        } else {
            Log.w("SPNS", "No PendingIntent is available, notification won't open the application.");
        }
        
        // Ends the proxy after the hand-off so that it does not stay open behind whatever the
        // PendingIntent started.
        finish();
	}
}
