/*
 * Turns a Location into SPNSGeotags by running SPNSFenravoServicesApiCall and copying selected
 * entries of its result map onto setters. The engine from SPNSEngineFactory supplies the
 * preferences that the call needs. Configuration and communication failures are logged and
 * returned as null, and so is a result with no tags, so null is the caller's one "no geotags"
 * signal.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * A implementation of the {@link SPNSGeotagProvider} which uses a reverse geocoding service.
 */
public class SPNSFenravoServicesGeotagProvider implements SPNSGeotagProvider {

    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {

        try {
            // Look up the geotags for the location
            SPNSEngine engine = SPNSEngineFactory.getInstance().getEngine(context);
            SPNSFenravoServicesApiCall fenravoServicesApiCall = new SPNSFenravoServicesApiCall(context, engine.getPreferences(), location);
            // call() returns the parsed map directly, so getGeotags waits for the whole HTTP round
            // trip.
            Map<String,String> fenravoGeoTags = fenravoServicesApiCall.call();
            return createGeotagInformation(fenravoGeoTags);
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
            }
        } catch (SPNSCommunicationException e){
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get geo tag information from location.", e);
            }
        }
        return null;
    }

    private SPNSGeotags createGeotagInformation(final Map<String,String> fenravoTags){
        // A null map covers both the accuracy rejection and an answer with no usable type/value
        // pairs.
        if(fenravoTags == null || fenravoTags.isEmpty()){
            return null;
        }
        SPNSGeotags geoTags = new SPNSGeotags();

        // Each call looks up the response type named by the last argument and passes its value to
        // the setter chosen by the first argument; for example, a "postal_code" entry of "10115"
        // ends up in setPostalCode.
        addItemInfo(fenravoTags, geoTags, "cc", "country_code");
        addItemInfo(fenravoTags, geoTags, "zip", "postal_code");
        addItemInfo(fenravoTags, geoTags, "adm1", "country");
        addItemInfo(fenravoTags, geoTags, "adm2", "province");
        addItemInfo(fenravoTags, geoTags, "loc1", "municipality");
        addItemInfo(fenravoTags, geoTags, "loc2", "locality");

        // A geotags object is returned even when none of the six response types matched, and its
        // fields are then left unset.
        return geoTags;
    }

    private void addItemInfo(final Map<String, String> fenravoTags, final SPNSGeotags geoTags, final String fenravoKey, final String valueToSet) {
        // Missing keys and empty values are skipped, so a setter is only ever called with a
        // non-empty value.
        if(TextUtils.isEmpty(valueToSet) || !fenravoTags.containsKey(valueToSet)) {
            return;
        }
        String value = fenravoTags.get(valueToSet);
        if(TextUtils.isEmpty(value)){
            return;
        }

        // A first argument that matches no case is ignored without any log.
        switch (fenravoKey){
            case "cc":
                geoTags.setCountryCode(value);
                break;
            case "zip":
                geoTags.setPostalCode(value);
                break;
            case "adm1":
                geoTags.setAdministrativeArea(value);
                break;
            case "adm2":
                geoTags.setSubAdministrativeArea(value);
                break;
            case "loc1":
                geoTags.setLocality(value);
                break;
            case "loc2":
                geoTags.setSubLocality(value);
                break;
        }
    }
}
