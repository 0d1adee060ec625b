/*
 * Shared values for the SPNS client: endpoint bases and paths, intent-extra keys, push payload
 * field names, timing intervals, location request settings, configuration property keys and job
 * identifiers. Status, location, delivery and configuration endpoints build on BASE_URL_PING,
 * while the inbox builds on BASE_URL.
 */
package com.zallavex.spns.client.android;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Constants used throughout the SPNS client.
 */
@SuppressWarnings("PMD.LongVariable")
final class SPNSConstants {

    static final String BASE_URL = "https://pushservice.example/api/";
    static final String BASE_URL_PING = "https://pushstatus.example/api/";
    static final String PING_URL = BASE_URL_PING + "ping/";
    /**
     * SPNSClearLocationApiCall appends the device secret and PATH_CLEAR to this base, while the
     * configuration call uses CONFIGURATION_URL with nothing appended.
     */
    static final String LOCATION_CHANGED_URL = BASE_URL_PING + "location/";
    static final String DELIVERY_STATISTICS_URL = BASE_URL_PING + "delivery/";
    static final String CONFIGURATION_URL = BASE_URL_PING + "configuration";
    static final String INBOX_URL = BASE_URL + "inbox/";
    static final String FENRAVO_SERVICES_GEOTAG_API_URL = "https://placelookup.example/api/1.0/location/?language=en";
    static final long FENRAVO_SERVICES_LOCATION_THRESHOLD = 2000L;

    /**
     * Intent extra keys carry the package prefix so they do not collide with extras that other
     * code sets on the same intent.
     */
    private static final String INTENT_EXTRA_PACKAGE_PREFIX = "com.zallavex.spns.client.android";
    static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = INTENT_EXTRA_PACKAGE_PREFIX + ".alert";
    static final String LAUNCH_INTENT_FIELD_STATISTICS_TYPE = INTENT_EXTRA_PACKAGE_PREFIX + ".statisticsType";
    static final String LAUNCH_INTENT_FIELD_REQUEST_ID = INTENT_EXTRA_PACKAGE_PREFIX + ".requestId";
    static final String LAUNCH_INTENT_FIELD_PENDING_INTENT = INTENT_EXTRA_PACKAGE_PREFIX + ".pendingIntent";
    static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = INTENT_EXTRA_PACKAGE_PREFIX + ".extra";

    static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    static final String PATH_ANDROID = "android";
    static final String PATH_CLEAR = "clear";
    static final String PATH_ADMINISTRATIVE_AREA = "adm1";
    static final String PATH_SUB_ADMINISTRATIVE_AREA = "adm2";
    static final String PATH_LOCALITY = "loc1";
    static final String PATH_SUB_LOCALITY = "loc2";
    static final String PATH_COUNTRY_CODE = "cc";
    static final String PATH_POSTAL_CODE = "zip";

    static final int TAG_NAME_MAX_LENGTH = 191;

    static final String PUSH_BUNDLE_FIELD_MESSAGE_TEXT = "alert";
    static final String PUSH_BUNDLE_FIELD_REQUEST_ID_NUMBER = "SPNS-Request-Id";

    /**
     * TimeUnit keeps these readable as 60 minutes, 3 minutes and 7 days while storing
     * milliseconds: 3600000, 180000 and 604800000.
     */
    static final long PING_INHIBIT_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(60L);
    static final long FULL_SYNC_INHIBIT_AFTER_RECEIVE_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(3L);
    static final long FULL_SYNC_INTERVAL_MILLISECONDS = TimeUnit.DAYS.toMillis(7L);

    /**
     * see {@link com.google.android.gms.location.LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY}
     */
    static final int LOCATION_PRIORITY = 102;
    /**
     * 15 and 5 minutes come to 900000 and 300000 milliseconds.
     */
    static final long LOCATION_LONG_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(15L);
    static final long LOCATION_FASTEST_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(5L);
    static final float LOCATION_DISPLACEMENT_METERS = 500f; // Distance between current and previous location in meters.
    static final String SYNC_PATH = "sync";

    /**
     * SPNSCloudMessagingClient.register checks each new token against this list and discards a
     * match instead of storing it.
     */
    static final List<String> INVALID_REGISTRATION_IDS = Arrays.asList("MESSENGER", "AP");

    /**
     * Property keys that SPNSConfiguration reads from the configuration file; debug goes through
     * Boolean.parseBoolean, so any value other than "true" in any letter case means false.
     */
    static String KEY_CONFIGURATION_GCM_SENDER = "gcmSender";
    static String KEY_CONFIGURATION_SPNS_SECRET = "spnsSecret";
    static String KEY_CONFIGURATION_DEBUG = "debug";


    static final int NOTIFICATION_PROCESSING_JOB = 1 ;
    static final int LOCATION_PROCESSING_JOB = 2;

    /**
     * The private constructor stops this holder of static values from being instantiated.
     */
    private SPNSConstants()
    {
        // no-op
    }
}
