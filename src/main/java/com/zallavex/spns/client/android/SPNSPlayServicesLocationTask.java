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
        // FLAG_CANCEL_CURRENT cancels any earlier matching intent, so a copy held by a previous
        // request stops firing; request code 1 keeps it distinct from other codes.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
