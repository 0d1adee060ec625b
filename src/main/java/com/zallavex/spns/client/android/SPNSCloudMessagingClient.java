/*
 * Obtains and stores the Firebase Cloud Messaging registration token for the sender ID held in
 * preferences. The constructor fails unless Google Play Services is available, so register is only
 * reachable once that check has passed. register fetches a token, rejects values listed in
 * SPNSConstants.INVALID_REGISTRATION_IDS, and saves any other token to preferences.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

class SPNSCloudMessagingClient
{

    private final Context context;
    private final SPNSPreferences preferences;
    private final String senderId;

    SPNSCloudMessagingClient(final Context aContext, final SPNSPreferences aPreferences) throws SPNSCloudMessagingException, SPNSConfigurationException
    {
        super();

        this.context = aContext;
        this.preferences = aPreferences;
        this.senderId = aPreferences.getGCMSender();
        checkPlayServices();
    }

    void checkPlayServices() throws SPNSCloudMessagingException
    {
        final int playServicesStatus;
        try {
            playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        }
        catch (final NoClassDefFoundError e) {
            throw createAndLogException("The Google Play Services SDK is not linked with the application.", e);
        }
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // Any status other than SUCCESS is reported with the status code attached, so callers
            // can tell the reasons apart.
            throw new SPNSPlayServicesUnavailableException(playServicesStatus);
        }
    }

    /**
     * Synchronized so that concurrent registrations do not interleave the token fetch and the
     * preferences write.
     */
    synchronized String register() throws SPNSCloudMessagingException
    {
        String newRegistrationId;
        try {
            newRegistrationId = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        }
        catch (IOException e) {
            throw createAndLogException("Failed to get Instance ID token for Firebase Cloud Messaging.", e);
        }

        // A listed value is returned as an empty string and not stored, so the previously saved
        // registration ID stays in place.
        if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(newRegistrationId)) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "New registration id (" + newRegistrationId + ") is not valid.");
            }
            // Do not continue processing registration with a invalid key.
            newRegistrationId = "";
        }
        else {
            // Update stored values.
            try {
                preferences.setRegistrationId(newRegistrationId);
            }
            catch (final RuntimeException e) {
                throw createAndLogException("Failed to perform book-keeping after registration.", e);
            }
        }

        return newRegistrationId;
    }

    /**
     * Returns the exception rather than throwing it, so each caller throws it itself; it is logged
     * only when SPNSLog.LOG_ENABLED is set.
     */
    private static SPNSCloudMessagingException createAndLogException(final String message, final Throwable cause) {
        if (SPNSLog.LOG_ENABLED) {
            Log.e("SPNS", message, cause);
        }
        return new SPNSCloudMessagingException(message, cause);
    }

}
