/*
 * Runs a location operation through the fused location client as a background task. call gets the
 * client for the task's context and passes it to the subclass's performTask. It then attaches
 * listeners that log the outcome when SPNS logging is on, and returns the Task without waiting for
 * it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

abstract class SPNSPlayServicesTask extends SPNSBackgroundTask<Task<Void>> {

    SPNSPlayServicesTask(Context context, SPNSPreferences preferences) {
        super(context, preferences);
    }

    @Override
    public Task<Void> call() throws SPNSException {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Both listeners are added to the same Task, so a failure is logged twice: once as a false
        // result and once with its exception.
        return performTask(fusedLocationProviderClient)
                .addOnCompleteListener(task -> {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.d("SPNS", "Location update requested with the following result: "
                                + task.isSuccessful());
                    }
                }).addOnFailureListener(e -> {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e("SPNS", "Failed to perform location task.", e);
                    }
                });
    }

    protected abstract Task<Void> performTask(FusedLocationProviderClient fusedLocationProviderClient) throws SPNSException;
}
