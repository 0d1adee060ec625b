package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * GeotagProvider implementation that uses Android Geocoder.
 */
public class SPNSAndroidGeocoderGeotagProvider implements SPNSGeotagProvider {
    /**
     * Returns null when the geocoder finds no address or fails with an IOException. Otherwise it
     * returns geotags merged from up to five addresses.
     */
    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        // Locale.ROOT keeps the returned place names independent of the device language.
        Geocoder geocoder = new Geocoder(context, Locale.ROOT);
        try {
            List<Address> addressList = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 5);
            if (addressList == null || addressList.isEmpty()) {
                return null;
            }
            return createGeotagInformation(addressList);
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to get geo tag information from location.", e);
            }
        }
        return null;
    }

    /**
     * Try to get geo tag information from the address list and construct an object to hold it.
     * Every address in the list is supposed to have basically same information, but we can't
     * be sure that every address contains every field, so we'll need to make sure that we
     * cover all possibilities.
     */
    private SPNSGeotags createGeotagInformation(List<Address> addressList) {
        // Never returns null. A field that no address supplies stays unset in the result.
        SPNSGeotags geoTags = new SPNSGeotags();
        for (Address address : addressList) {
            updateInformation(geoTags, address);
        }
        return geoTags;
    }

    /**
     * Update information missing in the geotags with values from the address item.
     */
    private void updateInformation(SPNSGeotags geoTags, Address address) {
        // Earlier addresses win, because a field is only filled while it is still empty. For
        // example, if the first result lacks a postal code but the second has one, the second's
        // postal code is used while the first's locality is kept.
        if (TextUtils.isEmpty(geoTags.getCountryCode()) && !TextUtils.isEmpty(address.getCountryCode())) {
            geoTags.setCountryCode(address.getCountryCode());
        }
        if (TextUtils.isEmpty(geoTags.getPostalCode()) && !TextUtils.isEmpty(address.getPostalCode())) {
            geoTags.setPostalCode(address.getPostalCode());
        }
        if (TextUtils.isEmpty(geoTags.getAdministrativeArea()) && !TextUtils.isEmpty(address.getAdminArea())) {
            geoTags.setAdministrativeArea(address.getAdminArea());
        }
        if (TextUtils.isEmpty(geoTags.getSubAdministrativeArea()) && !TextUtils.isEmpty(address.getSubAdminArea())) {
            geoTags.setSubAdministrativeArea(address.getSubAdminArea());
        }
        if (TextUtils.isEmpty(geoTags.getLocality()) && !TextUtils.isEmpty(address.getLocality())) {
            geoTags.setLocality(address.getLocality());
        }
        if (TextUtils.isEmpty(geoTags.getSubLocality()) && !TextUtils.isEmpty(address.getSubLocality())) {
            geoTags.setSubLocality(address.getSubLocality());
        }
    }
}
