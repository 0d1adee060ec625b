/*
 * Runs the configuration API call as a background task and copies its location and
 * delivery-statistics flags into preferences.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

class SPNSConfigurationTask extends SPNSBackgroundTask<Void>
{

    SPNSConfigurationTask(final Context context, final SPNSPreferences preferences)
    {
        super(context, preferences);
    }

    @Override
    @SuppressWarnings("PMD.LawOfDemeter")
    public Void call() throws SPNSException
    {
        final Context context = getContext();
        final SPNSPreferences preferences = getPreferences();
        final SPNSConfigurationApiCall configurationApiCall = new SPNSConfigurationApiCall(context, preferences);
        // An exception from the API call leaves the task before updateConfiguration runs, so the
        // stored flags stay unchanged.
        final SPNSRemoteConfiguration result = configurationApiCall.call();
        updateConfiguration(result, preferences);
        return null;
    }

    @Override
    protected String getName()
    {
        return "Configuration";
    }

    @SuppressWarnings("PMD.LawOfDemeter")
    private void updateConfiguration(final SPNSRemoteConfiguration action, final SPNSPreferences preferences)
    {
        // A null result or a null item means no value arrived, so the matching stored flag keeps
        // its previous value.
        if (action == null) {
            return;
        }
        if (action.getLocation() != null) {
            preferences.setLocationSendingEnabled(action.getLocation().isEnabled());
        }
        if (action.getDeliveryStatistics() != null) {
            preferences.setDeliveryStatisticsSendingEnabled(action.getDeliveryStatistics().isEnabled());
        }
    }
}
