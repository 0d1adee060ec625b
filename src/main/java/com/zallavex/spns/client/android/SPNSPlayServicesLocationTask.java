package com.zallavex.spns.client.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

abstract class SPNSPlayServicesLocationTask extends SPNSPlayServicesTask {

    SPNSPlayServicesLocationTask(Context context, SPNSPreferences preferences) {
        super(context, preferences);
    }

    PendingIntent getPendingIntent() {
        Context context = getContext();
        Intent intent = new Intent(context, SPNSLocationHandlerBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any earlier matching intent, so the token registered by a
        // previous request can be removed later; request code 1 keeps it distinct from other codes.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
