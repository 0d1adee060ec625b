/*
 * Keeps the push SDK's configuration and runtime state in one named shared-preferences store,
 * through the get/put/apply helpers inherited from SPNSBasePreferences, and upgrades data left by
 * older releases. getInstance hands out a single instance. initialize should run before the
 * configuration getters: it validates and stores the sender ID, secret and debug flag, then runs
 * the migration steps in a fixed order. Accessors read with defaults, and most simple setters call
 * apply right after their puts. Migration reads a legacy marshalled Bundle file, maps its entries
 * onto preference keys, then converts quiet-time values to minutes and drops obsolete keys,
 * over-long tags and listed invalid registration IDs.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Stores the SDK configuration and state in shared preferences and migrates old-style preferences.
 */
class SPNSPreferences extends SPNSBasePreferences {
  
  /**
   * Contains persistent configuration data.
   */
  static final String CONFIG_FILE_NAME = "spns.properties";
  
  /**
   * Contains transient data.
   */
  private static final String SHARED_PREFERENCES_NAME = "SPNS client SDK for Android";
  /**
   * Keys of entries in the shared-preferences store; after migration the quiet start and end keys
   * hold minutes since midnight as ints, and the dirty-data key counts as set merely by existing.
   */
  private static final String KEY_CONNECTION_CACHE_LIST = "connectionCacheList";
  private static final String KEY_ADVERTISING_ID = "advertisingId";
  private static final String KEY_NOTIFICATION_BUILDER = "notificationBuilder";
  private static final String KEY_DEVICE_SECRET = "deviceSecret";
  private static final String KEY_REGISTRATION_ID = "registrationId";
  private static final String KEY_TAGS = "tags";
  private static final String KEY_ENABLED = "enabled";
  private static final String KEY_QUIET_END = "quietEndTime";
  private static final String KEY_QUIET_START = "quietStartTime";
  private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";

  private static final String KEY_LOCATION_SENDING_ENABLED = "locationSendingEnabled";
  private static final String KEY_DELIVERY_STATISTICS_SENDING_ENABLED = "deliveryStatisticsSendingEnabled";
  private static final String KEY_DIRTY_DATA = "dirty_data";
  private static final String KEY_LAST_FULL_SYNC_DATE = "lastFullSyncDate";
  private static final String KEY_LAST_RECEIVE_DATE = "lastReceiveDate";
  private static final String KEY_INBOX_ITEMS = "inboxItems";
  private static final String KEY_GEOTAG_PROVIDER = "geotagProvider";
  private static final String KEY_LOCATION_ENABLED = "locationEnabled";

  private static final String KEY_APP_VERSION = "appVersion";

  private static final String KEY_SENDER_IDS = "senderIds";

  private static final String KEY_VIBRATE = "vibrate";

  private static final String KEY_SOUND = "sound";

  private static final String KEY_LIGHTS = "lights";

  private static final String KEY_QUIET_ZONE = "quietTimeZone";

  /**
   * Legacy file in the app's private files directory holding a marshalled Bundle;
   * migratePreferencesFromParcel deletes it only after a successful migration, so a failed read
   * leaves it for the next initialize.
   */
  private static final String OLD_FILE_NAME = "push.prefs";

  /**
   * Configuration keys live in the same store as the runtime state, written by
   * setSPNSConfiguration and read back by the getters below.
   */
  private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";

  private static final String CONFIG_KEY_SPNS_APP_SECRET = "spnsSecret";

  private static final String CONFIG_KEY_DEBUG = "debug";

  /**
   * Lazily created singleton; getInstance creates it from the first context it receives.
   */
  private static SPNSPreferences spnsPreferences;
  
  /**
   * Used only to open and delete the legacy preferences file during migration.
   */
  private final Context context;
  
  private SPNSPreferences(Context paramContext) {
    // All keys of this class are read and written in the store named by SHARED_PREFERENCES_NAME.
    super(paramContext, SHARED_PREFERENCES_NAME);
    
    context = paramContext;
  }
  
  static SPNSPreferences getInstance(Context paramContext) {
    // Only the first call's context is kept; later calls return the existing instance and ignore
    // their argument.
    if (spnsPreferences == null) {
      spnsPreferences = new SPNSPreferences(paramContext);
    }
    
    return spnsPreferences;
  }
  
  /**
   * Initialize from the configuration and also perform migration checks.
   * 
   * @param newConfiguration
   * @throws SPNSConfigurationException
   */
  void initialize(SPNSConfiguration newConfiguration) throws SPNSConfigurationException {
    // Configuration is written before migrate so the migration steps, which check isDebugEnabled,
    // see the new debug flag; if validation throws, migration does not run.
    setSPNSConfiguration(newConfiguration);
    
    migrate();
  }
  
  /**
   * Store required configuration(s) in the preferences.
   * 
   * @param configuration
   * @throws SPNSConfigurationException
   */
  private void setSPNSConfiguration(final SPNSConfiguration configuration) throws SPNSConfigurationException {
    // Both the sender ID and the secret must be non-null and non-empty; otherwise nothing is
    // written and the exception is logged and rethrown to the caller of initialize.
    if (TextUtils.isEmpty(configuration.getGcmSender()) || TextUtils.isEmpty(configuration.getSpnsSecret())) {
      final SPNSConfigurationException exception = new SPNSConfigurationException("Configuration must have GCM Sender ID and SPNS Secret.");
      Log.e("SPNS", "Failed to save configuration to Preferences.", exception);
      throw exception;
    }

    // No apply follows these puts here; the migration steps that initialize runs next do call
    // apply.
    putString(CONFIG_KEY_GCM_SENDER_ID, configuration.getGcmSender());
    putString(CONFIG_KEY_SPNS_APP_SECRET, configuration.getSpnsSecret());
    putBoolean(CONFIG_KEY_DEBUG, configuration.isDebug());
  }
  
  /**
   * Read configuration from the preferences.
   * 
   * @return configuration
   * @throws SPNSConfigurationException
   */
  SPNSConfiguration getSpnsConfiguration() throws SPNSConfigurationException {
    // Builds a fresh object from stored values, so it throws SPNSConfigurationException if either
    // required string is missing or empty.
    final SPNSConfiguration configuration = new SPNSConfiguration();
    
    configuration.setGcmSender(getGCMSender());
    configuration.setSpnsSecret(getSPNSSecret());
    configuration.setDebug(isDebugEnabled());
    
    return configuration;
  }

  /**
   * Migrate parameters to the new implementation.
   */
  private void migrate() {
    try {
      migratePreferencesFromParcel();
      migratePreferencesRemoveBuilderParameters();
      migratePreferencesQuietTime();
      migratePreferencesRemoveRegisteredSenderIds();
      migratePreferencesRemoveTooLongTags();
      migratePreferencesRemoveInvalidRegistrationId();
    } catch (RuntimeException e) {
      Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
    }
  }
  
  /**
   * Check if debug mode is enabled.
   * 
   * @return enabled
   */
  boolean isDebugEnabled() {
    return getBoolean(CONFIG_KEY_DEBUG, false);
  }

  private String getNonNullStringPreference(final String key, final String name) throws SPNSConfigurationException {
    // Null and the empty string are both rejected, and the message names the setting, e.g. "The
    // GCM sender ID is not configured properly".
    final String value = getString(key, null);
    if (value == null || value.length() == 0) {
      final String message = String.format("The %s is not configured properly", name);

      throw new SPNSConfigurationException(message);
    }

    return value;
  }

  /**
   * @return GCM Sender ID
   * @throws SPNSConfigurationException
   */
  String getGCMSender() throws SPNSConfigurationException {
    return getNonNullStringPreference(CONFIG_KEY_GCM_SENDER_ID, "GCM sender ID");
  }

  /**
   * @return SPNS Secret
   * @throws SPNSConfigurationException
   */
  String getSPNSSecret() throws SPNSConfigurationException {
    return getNonNullStringPreference(CONFIG_KEY_SPNS_APP_SECRET, "SPNS application secret");
  }
  
  SPNSQuietTime getQuietTime() {
    // Returns null unless quiet time is enabled, so callers must treat null as no quiet time.
    final boolean quietTimeEnabled = getBoolean(KEY_QUIET_ENABLED, false);
    
    if (quietTimeEnabled) {
      // Stored values are total minutes, the same numbers setQuietTime writes with
      // getTotalMinutes; a start of 1320 is handed to SPNSClockTime as 1320 minutes, and a missing
      // key gives 0.
      final int startMinutes = getInt(KEY_QUIET_START, 0);
      final int endMinutes = getInt(KEY_QUIET_END, 0);
      final SPNSClockTime start = new SPNSClockTime(startMinutes);
      final SPNSClockTime end = new SPNSClockTime(endMinutes);
      
      return new SPNSQuietTime(start, end);
    } else {
      return null;
    }
  }
  
  void setQuietTime(final SPNSQuietTime quietTime) {
    // Stores the start and end as ints and turns the enabled flag on in one batch; quietTime must
    // be non-null with non-null start and end.
    final int start = quietTime.getStart().getTotalMinutes();
    final int end = quietTime.getEnd().getTotalMinutes();
    
    putInt(KEY_QUIET_START, start);
    putInt(KEY_QUIET_END, end);
    putBoolean(KEY_QUIET_ENABLED, true);
    apply();
  }
  
  void disableQuietTime() {
    // Removes the times as well as clearing the flag, so a later getQuietTime cannot pick up old
    // values.
    putBoolean(KEY_QUIET_ENABLED, false);
    remove(KEY_QUIET_START);
    remove(KEY_QUIET_END);
    apply();
  }
  
  boolean isPushEnabled() {
    // Push defaults to disabled until setPushEnabled(true) has been stored.
    return getBoolean(KEY_ENABLED, false);
  }
  
  void setPushEnabled(final boolean newEnabledState) {
    putBoolean(KEY_ENABLED, newEnabledState);
    apply();
  }
  
  Set<String> getTags() {
    // Returns a copy, so callers may change the set without touching the stored one; a missing key
    // yields an empty set rather than null.
    final Set<String> tags = getStringSet(KEY_TAGS, null);
    
    if (tags != null) {
      return new HashSet<String>(tags);
    } else {
      return new HashSet<String>(0);
    }
  }
  
  void setTags(final Set<String> tags) {
    putStringSet(KEY_TAGS, tags);
    apply();
  }
  
  String getRegistrationId() {
    // Null until a registration ID has been stored; migratePreferencesRemoveInvalidRegistrationId
    // may clear it at startup.
    return getString(KEY_REGISTRATION_ID, null);
  }
  
  void setRegistrationId(final String registrationId) {
    putString(KEY_REGISTRATION_ID, registrationId);
    apply();
  }
  
  String getDeviceSecret() {
    return getString(KEY_DEVICE_SECRET, null);
  }
  
  void setDeviceSecret(final String deviceSecret) {
    putString(KEY_DEVICE_SECRET, deviceSecret);
    apply();
  }

  String getAdvertisingId() {
    return getString(KEY_ADVERTISING_ID, null);
  }

  void setAdvertisingId(final String advertisingId) {
    putString(KEY_ADVERTISING_ID, advertisingId);
    apply();
  }

  Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {
    // With no stored name the default builder is returned; a stored name that cannot be loaded or
    // fails validation is logged and also falls back to BasicPushNotificationBuilder.
    final String pushNotificationBuilderClassName = getString(KEY_NOTIFICATION_BUILDER, null);
    
    if (pushNotificationBuilderClassName == null)
      return BasicPushNotificationBuilder.class;
    
    try {
      final Class<?> pushNotificationBuilderClass = Class.forName(pushNotificationBuilderClassName);
      
      if (validatePushNotificationBuilder(pushNotificationBuilderClass) != null) {
        @SuppressWarnings("unchecked")
        final Class<? extends PushNotificationBuilder> validPushNotificationBuilderClass = (Class<? extends PushNotificationBuilder>) pushNotificationBuilderClass;
        return validPushNotificationBuilderClass;
      } else if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", String.format("Push notification builder class is invalid: %s", pushNotificationBuilderClassName));
      }
    } catch (ClassNotFoundException e) {
      if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", String.format("Push notification builder class not found: %s", pushNotificationBuilderClassName), e);
      }
    }
    
    return BasicPushNotificationBuilder.class;
  }

  private static Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(final Class<?> pushNotificationBuilderClass) {
    // Rejects classes that are not PushNotificationBuilder subtypes and abstract ones, which per
    // Java's Modifier flags include interfaces; otherwise returns the same class, typed.
    if (!PushNotificationBuilder.class.isAssignableFrom(pushNotificationBuilderClass) || Modifier.isAbstract(pushNotificationBuilderClass.getModifiers()))
      return null;
    
    @SuppressWarnings("unchecked")
    final Class<? extends PushNotificationBuilder> validPushNotificationBuilderClass = (Class<? extends PushNotificationBuilder>) pushNotificationBuilderClass;
    return validPushNotificationBuilderClass;
  }

  void setPushNotificationBuilder(final Class<? extends PushNotificationBuilder> newPushNotificationBuilder) {
    // Null is stored as NoPushNotificationBuilder's name rather than removed, so an explicit null
    // differs from never having set a builder, which reads back as BasicPushNotificationBuilder.
    final Class<? extends PushNotificationBuilder> newPushNotificationBuilderNonNull = newPushNotificationBuilder != null ? newPushNotificationBuilder : NoPushNotificationBuilder.class;
    putString(KEY_NOTIFICATION_BUILDER, newPushNotificationBuilderNonNull.getName());
    apply();
  }

  /**
   * Update the current geotag provider.
   * 
   * @param newGeotagProvider
   */
  public void setGeotagProvider(final Class<? extends SPNSGeotagProvider> newGeotagProvider) {
    // Unlike the builder setter, null removes the key, so getGeotagProvider falls back to
    // SPNSAndroidGeocoderGeotagProvider.
    if (newGeotagProvider != null) {
      putString(KEY_GEOTAG_PROVIDER, newGeotagProvider.getName());
    } else {
      remove(KEY_GEOTAG_PROVIDER);
    }
    apply();
  }

  /**
   * Get the geotag provider class from the shared preferences.
   * 
   * @return geotag provider class
   */
  public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
    // Same resolution as getPushNotificationBuilder: missing, unloadable or invalid names all give
    // SPNSAndroidGeocoderGeotagProvider.
    final String geotagProviderClassName = getString(KEY_GEOTAG_PROVIDER, null);

    if (geotagProviderClassName == null) {
      return SPNSAndroidGeocoderGeotagProvider.class;
    }

    try {
      final Class<?> geotagProviderClass = Class.forName(geotagProviderClassName);
      
      if (validateGeotagProvider(geotagProviderClass) != null) {
        @SuppressWarnings("unchecked")
        final Class<? extends SPNSGeotagProvider> validGeotagProviderClass = (Class<? extends SPNSGeotagProvider>) geotagProviderClass;
        return validGeotagProviderClass;
      } else if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", String.format("Geo tagging provider class is invalid: %s", geotagProviderClassName));
      }
    } catch (ClassNotFoundException e) {
      if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", String.format("Geo tagging provider class not found: %s", geotagProviderClassName), e);
      }
    }

    return SPNSAndroidGeocoderGeotagProvider.class;
  }

  private static Class<? extends SPNSGeotagProvider> validateGeotagProvider(final Class<?> pushNotificationBuilderClass) {
    // Accepts only concrete SPNSGeotagProvider subtypes; the parameter name is reused from the
    // builder check but holds the geotag provider class.
    if (!SPNSGeotagProvider.class.isAssignableFrom(pushNotificationBuilderClass) || Modifier.isAbstract(pushNotificationBuilderClass.getModifiers()))
      return null;

    @SuppressWarnings("unchecked")
    final Class<? extends SPNSGeotagProvider> validPushNotificationBuilderClass = (Class<? extends SPNSGeotagProvider>) pushNotificationBuilderClass;
    return validPushNotificationBuilderClass;
  }

  /**
   * Set the enabled/disabled state of location usage.
   *
   * @param enabled true/false
   */
  void setLocationEnabled(final boolean enabled) {
    putBoolean(KEY_LOCATION_ENABLED, enabled);
    apply();
  }

  /**
   * Check the current enabled/disabled state of location usage.
   *
   * @return enabled true/false
   */
  boolean isLocationEnabled() {
    // Location usage defaults to disabled, while location sending below defaults to enabled.
    return getBoolean(KEY_LOCATION_ENABLED, false);
  }

  /**
   * Get cached HTTP header values for all URLs.
   * 
   * @return cached HTTP headers
   */
  private SPNSHTTPHeaderCacheList getSPNSHTTPHeaderCacheList() {
    // A missing entry yields an empty list, and any stored object that is not an
    // SPNSHTTPHeaderCacheList is replaced by a new empty list rather than cast.
    final Serializable serializable = getSerializable(KEY_CONNECTION_CACHE_LIST, new SPNSHTTPHeaderCacheList());
    if (serializable != null && serializable instanceof SPNSHTTPHeaderCacheList) {
      return (SPNSHTTPHeaderCacheList) serializable;
    } else {
      return new SPNSHTTPHeaderCacheList();
    }
  }

  private void setConnectionCacheList(final ArrayList<SPNSHTTPHeaderCache> connectionCacheList) {
    try {
      // A serialization failure is only logged, so the previous stored list stays in place.
      putSerializable(KEY_CONNECTION_CACHE_LIST, connectionCacheList);
    } catch (IOException e) {
      if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", "Failed to serialize connection cache list", e);
      }
    }
  }

  /**
   * Get all stored inbox items.
   * @return inbox items
   */
  List<SPNSInboxItem> getInboxItems() {
    // A missing entry yields a new empty list; the stored object is cast to a List without further
    // checks.
    final Serializable serializable = getSerializable(KEY_INBOX_ITEMS, new ArrayList<SPNSInboxItem>());
    if (serializable != null) {
      @SuppressWarnings("unchecked")
      final List<SPNSInboxItem> inboxItems = (List<SPNSInboxItem>) serializable;
      return inboxItems;
    } else {
      return new ArrayList<SPNSInboxItem>();
    }
  }

  /**
   * Set list of inbox items to shared preferences.
   * @param inboxItems
   */
  void setInboxItems(final List<SPNSInboxItem> inboxItems) {
    try {
      // Copied into an ArrayList because putSerializable needs a Serializable value, which an
      // arbitrary List is not.
      final ArrayList<SPNSInboxItem> inboxItemsCopy = new ArrayList<SPNSInboxItem>(inboxItems);
      putSerializable(KEY_INBOX_ITEMS, inboxItemsCopy);
    } catch (IOException e) {
      if (SPNSLog.LOG_ENABLED) {
        Log.e("SPNS", "Failed to serialize inbox items", e);
      }
    }
  }

  /**
   * Replace/add HTTP header cache entry in cache list.
   * @param sphttpHeaderCache
   */
  void setSPNSHTTPHeaderCache(final SPNSHTTPHeaderCache sphttpHeaderCache) {
    // Reads, edits and writes back the whole list, so each update reserializes every cached entry.
    final SPNSHTTPHeaderCacheList httpHeaderCacheList = getSPNSHTTPHeaderCacheList();
    final int index = httpHeaderCacheList.indexOf(sphttpHeaderCache); // will match url to find if cache is already in list

    if (index != -1) {
      // Removing the old entry first keeps one entry per URL and moves the updated one to the end
      // of the list.
      httpHeaderCacheList.remove(index);
    }

    // Add cache entry to list and set to storage
    httpHeaderCacheList.add(sphttpHeaderCache);
    setConnectionCacheList(httpHeaderCacheList);
  }

  /**
   * Get connection cache for url from cache list.
   * @param url
   * @return HTTP header cache for url or null
   */
  SPNSHTTPHeaderCache getSPNSHTTPHeaderCache(final String url) {
    final List<SPNSHTTPHeaderCache> httpHeaderCacheList = getSPNSHTTPHeaderCacheList();
    if (httpHeaderCacheList.isEmpty()) {
      return null;
    }

    // Find entry from cache list and return it
    SPNSHTTPHeaderCache returnValue = null;
    // A probe object carrying only the URL is enough for indexOf, whose equality compares URLs.
    final SPNSHTTPHeaderCache cache = new SPNSHTTPHeaderCache();
    cache.setUrl(url);
    final int index = httpHeaderCacheList.indexOf(cache); // will match url
    if (index != -1) {
      returnValue = httpHeaderCacheList.get(index);
    }
    return returnValue; // null if not found
  }

  void setLocationSendingEnabled(final boolean enabled) {
    putBoolean(KEY_LOCATION_SENDING_ENABLED, enabled);
    apply();
  }

  boolean isLocationSendingEnabled() {
    // Location sending defaults to enabled when the key was never written.
    return getBoolean(KEY_LOCATION_SENDING_ENABLED, true);
  }

  void setDeliveryStatisticsSendingEnabled(final boolean enabled) {
    putBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, enabled);
    apply();
  }
  
  boolean isDeliveryStatisticsSendingEnabled() {
    // Delivery statistics sending defaults to enabled when the key was never written.
    return getBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, true);
  }
  
  boolean hasDirtyData() {
    // Only whether the key exists is checked, not its stored boolean value.
    return isSet(KEY_DIRTY_DATA);
  }
  
  void setDirtyData(final boolean dirtyData) {
    // Clearing removes the key instead of storing false, so hasDirtyData, which tests only for the
    // key, returns false afterwards.
    if (dirtyData) {
      putBoolean(KEY_DIRTY_DATA, true);
    } else {
      remove(KEY_DIRTY_DATA);
    }
    apply();
  }
  
  Date getLastFullSyncDate() {
    // Null when no full sync has been recorded yet.
    return getDate(KEY_LAST_FULL_SYNC_DATE, null);
  }

  void setLastFullSyncDate() {
    // Records the current time rather than a passed-in date.
    putCurrentDate(KEY_LAST_FULL_SYNC_DATE);
    apply();
  }

  Date getLastReceiveDate() {
    // Null when no receive has been recorded yet.
    return getDate(KEY_LAST_RECEIVE_DATE, null);
  }

  void setLastReceiveDate() {
    // Records the current time rather than a passed-in date.
    putCurrentDate(KEY_LAST_RECEIVE_DATE);
    apply();
  }

  private synchronized void migratePreferencesFromParcel() {
    // Read once up front, since every later log line in this method depends on it.
    final boolean debugEnabled = isDebugEnabled();
    
    final FileInputStream inputStream;
    try {
      // A missing legacy file is the normal case after the first successful migration, because the
      // file is deleted below.
      inputStream = context.openFileInput(OLD_FILE_NAME);
    } catch (FileNotFoundException e) {
      // The file does not exist, so we don't have anything to do (this cannot be an error)
      if (debugEnabled) {
        Log.d("SPNS", "The old-style preferences file does not exist, migration is unnecessary.");
      }
      
      return;
    }
    
    // Read the whole content of the old-style preferences file into memory
    ByteArrayOutputStream outputStream = null;
    byte[] buffer = null;
    try {
      // available() only sizes the output buffer; the loop reads until end of stream, so a short
      // estimate still yields the full file.
      outputStream = new ByteArrayOutputStream(inputStream.available());
      buffer = new byte[4096];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }
      
      // The 4096-byte scratch buffer is replaced by the complete file contents, which the parcel
      // unmarshalling below uses.
      buffer = outputStream.toByteArray();
    } catch (IOException | RuntimeException e) {
      Log.w("SPNS", "Failed to read the old-style preferences.", e);
      // On a read failure the method returns before touching the preferences or deleting the file,
      // so migration is attempted again on the next initialize.
      return;
    } finally {
      if (outputStream != null) {
        closeStream(outputStream);
      }
      
      if (inputStream != null) {
        closeStream(inputStream);
      }
    }
    
    // Parcels come from a pool, hence the recycle in finally whatever the outcome.
    final Parcel parcel = Parcel.obtain();
    try {
      // The custom loader maps every class name found in the Bundle to SPNSMigrationParcelable and
      // records the notification builder class as a side effect.
      final ClassLoader classLoader = new SPNSMigrationClassLoader();
      final Bundle bundle = new Bundle(classLoader);
      parcel.unmarshall(buffer, 0, buffer.length);
      // unmarshall leaves the read position after the copied bytes, so it is reset to 0 before the
      // Bundle reads from the parcel.
      parcel.setDataPosition(0);
      bundle.readFromParcel(parcel);
      
      for (final String key : bundle.keySet()) {
        if (key == null)
          continue;
        
        switch (key) {
          case SPNSPreferences.KEY_QUIET_START:
          case SPNSPreferences.KEY_QUIET_END:
            // Quiet times are copied as longs exactly as stored; migratePreferencesQuietTime,
            // which runs next in migrate, converts them to int minutes.
            putLong(key, bundle.getLong(key));
            break;
          case SPNSPreferences.KEY_QUIET_ENABLED:
          case SPNSPreferences.KEY_DIRTY_DATA:
            putBoolean(key, bundle.getBoolean(key));
            break;
          case SPNSPreferences.KEY_TAGS:
            final String[] stringArray = bundle.getStringArray(key);
            
            if (stringArray != null) {
              // The legacy array becomes a set, so duplicate tag names collapse into one entry.
              final Set<String> tags = new HashSet<String>(Arrays.asList(stringArray));
              putStringSet(key, tags);
            }

            break;
          case SPNSPreferences.KEY_NOTIFICATION_BUILDER:
            @SuppressWarnings("hiding")
            final Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass = SPNSMigrationParcelable.migratedPushNotificationBuilderClass;
            final String originalPushNotificationBuilderClassName = SPNSMigrationParcelable.originalPushNotificationBuilderClassName != null ? SPNSMigrationParcelable.originalPushNotificationBuilderClassName : "unknown class";
            
            if (migratedPushNotificationBuilderClass != null) {
              if (debugEnabled) {
                final String migratedPushNotificationBuilderClassName = migratedPushNotificationBuilderClass.getName();
                
                if (!migratedPushNotificationBuilderClassName.equals(originalPushNotificationBuilderClassName)) {
                  Log.i("SPNS", String.format("The push notification builder class has been changed from %s to %s.", originalPushNotificationBuilderClassName, migratedPushNotificationBuilderClassName));
                }
              }
              
              // Stores the resolved class name through the normal setter; when resolution failed
              // the key is left unwritten, so the getter later falls back to the default builder.
              setPushNotificationBuilder(migratedPushNotificationBuilderClass);
            } else if (debugEnabled) {
              Log.w("SPNS", String.format("Failed to migrate the push notification builder class from the old-style preferences file: %s", originalPushNotificationBuilderClassName));
            }
            
            break;
          default:
            // Intentionally ignoring other data we stored in the Bundle previously.
        }
      }
      
      // All migrated values are applied before the file is deleted, so a failure earlier in this
      // block keeps the legacy file for another attempt.
      apply();
      
      final boolean deleteFile = context.deleteFile(OLD_FILE_NAME);
      
      if (debugEnabled) {
        if (deleteFile) {
          Log.i("SPNS", "Migration complete. The old-style preferences file has been deleted.");
        } else {
          Log.w("SPNS", "Migration complete, but the old-style preferences file couldn't be deleted.");
        }
      }
    } catch (RuntimeException e) {
      // A corrupt parcel or Bundle is logged and swallowed here; the legacy file is not deleted.
      Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
    } finally {
      parcel.recycle();
    }
  }
  
  private static class SPNSMigrationParcelable implements Parcelable {
    static Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass;
    static String originalPushNotificationBuilderClassName;
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Only reading is needed during migration, so writing is refused.
      throw new UnsupportedOperationException("Writing is not supported.");
    }
    
    @Override
    public int describeContents() {
      return 0;
    }
    
    public static final Parcelable.Creator<SPNSMigrationParcelable> CREATOR = new Parcelable.Creator<SPNSMigrationParcelable>() {
      @Override
      public SPNSMigrationParcelable createFromParcel(Parcel in) {
        // Reads nothing from the parcel and returns an empty instance.
        return new SPNSMigrationParcelable();
      }
      
      @Override
      public SPNSMigrationParcelable[] newArray(final int size) {
        return new SPNSMigrationParcelable[0];
      }
    };
  }
  
  /**
   * Parented on the SDK's own class loader, so current classes resolve normally before the
   * legacy-name mapping is tried.
   */
  private static class SPNSMigrationClassLoader extends ClassLoader {
    SPNSMigrationClassLoader() {
      super(PushNotificationBuilder.class.getClassLoader());
    }
    
    @Override
    protected Class<SPNSMigrationParcelable> loadClass(final String name, final boolean resolve) {
      // Every requested name is recorded, so after the Bundle is read this holds the last name
      // asked for, used in log messages.
      SPNSMigrationParcelable.originalPushNotificationBuilderClassName = name;
      Class<?> clazz = null;
      
      try {
        clazz = super.loadClass(name, resolve);
      } catch (ClassNotFoundException e) {
        if (SPNSLog.LOG_ENABLED) {
          Log.w("SPNS", "Failed to load PushNotificationBuilder. Migration is necessary.", e);
        }
        
        // Classes from the old package are looked up by the same simple name in the package of PushNotificationBuilder.
        final String modernApiPackageNamePrefix = PushNotificationBuilder.class.getPackage().getName() + '.';
        
        // A legacy-package name keeps its simple name: the prefix is 32 characters long, so
        // substring(32) leaves the simple class name, which is then looked up under
        // PushNotificationBuilder's package.
        if (name.startsWith("hu.sanomamedia.spns.android.gcm.")) {
          final String modernApiClassName = modernApiPackageNamePrefix + name.substring(32);
          
          try {
            clazz = super.loadClass(modernApiClassName, false);
          } catch (ClassNotFoundException migratedLoadFailedException) {
            if (SPNSLog.LOG_ENABLED) {
              Log.w("SPNS", "Failed to load migrated class.", migratedLoadFailedException);
            }
          }
        }
      }
      
      if (clazz != null) {
        // The static builder field is set only for a concrete PushNotificationBuilder subtype;
        // other classes leave it unchanged.
        final Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass = validatePushNotificationBuilder(clazz);
        
        if (migratedPushNotificationBuilderClass != null) {
          SPNSMigrationParcelable.migratedPushNotificationBuilderClass = migratedPushNotificationBuilderClass;
        }
      }
      
      // The same class is returned for every name, so the Parcel always uses
      // SPNSMigrationParcelable's CREATOR instead of the real class's.
      return SPNSMigrationParcelable.class;
    }
  }

  /**
   * Remove the stored registration ID if it is a known invalid one.
   */
  private synchronized void migratePreferencesRemoveInvalidRegistrationId() {
    // Missing or empty IDs are left alone; only a value listed in
    // SPNSConstants.INVALID_REGISTRATION_IDS is removed.
    final String[] keys = {KEY_REGISTRATION_ID};
    final String registrationId = getRegistrationId();

    if (TextUtils.isEmpty(registrationId)) {
      return;
    }

    if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(registrationId)) {
      migratePreferencesRemoveKeys(keys);
    }
  }

  private synchronized void migratePreferencesRemoveBuilderParameters() {
    // Old per-notification vibrate, sound and lights settings are dropped outright, not converted.
    final String[] keys = {KEY_VIBRATE, KEY_SOUND, KEY_LIGHTS};

    migratePreferencesRemoveKeys(keys);
  }

  private synchronized void migratePreferencesRemoveRegisteredSenderIds() {
    // Stored app version and sender IDs are removed outright and not read first.
    final String[] keys = {KEY_APP_VERSION, KEY_SENDER_IDS};

    migratePreferencesRemoveKeys(keys);
  }

  /**
   * Keys that are not set are skipped, and apply runs even when nothing was removed; synchronizing
   * on this matches the synchronized callers and is re-entrant for them.
   */
  private void migratePreferencesRemoveKeys(final String[] keys) {
    synchronized (this) {
      final boolean debugEnabled = isDebugEnabled();

      for (final String key : keys) {
        if (!isSet(key)) {
          continue;
        }

        if (debugEnabled) {
          Log.d("SPNS", String.format("Removing the obsolete '%s' preference.", key));
        }

        remove(key);
      }

      apply();
    }
  }

  private synchronized void migratePreferencesQuietTime() {
    // Runs after the parcel migration, which can leave the quiet start and end stored as longs.
    final boolean debugEnabled = isDebugEnabled();

    if (getBoolean(KEY_QUIET_ENABLED, false)) {
      try {
        // getLong on values already stored as ints raises the ClassCastException handled below,
        // which ends this step without changes.
        final long from = getLong(KEY_QUIET_START, 0);
        final long to = getLong(KEY_QUIET_END, 0);

        // 24 * 60 = 1440 minutes in a day. Only when either stored value exceeds 1440 are both
        // read as epoch milliseconds and converted to a clock time in the device's default time
        // zone. When both are at or below 1440, they are minutes already and are stored again as
        // the integers that getQuietTime reads.
        if (from > 24 * 60 || to > 24 * 60) {
          // Either the start time or the end time is not a valid value expressed in minutes, so we assume
          // that it's actual value is expressed in milliseconds.

          final Calendar calendar = Calendar.getInstance();

          // Example: a start of 79,200,000, which is above 1440, is read as milliseconds after the
          // epoch (22 hours), and the Calendar turns it into a clock time in the device's default
          // time zone.
          calendar.setTimeInMillis(from);

          final SPNSClockTime start = new SPNSClockTime(calendar);

          calendar.setTimeInMillis(to);

          final SPNSClockTime end = new SPNSClockTime(calendar);

          final SPNSQuietTime quietTime = new SPNSQuietTime(start, end);

          if (debugEnabled) {
            Log.d("SPNS", String.format("Migrating quiet time: the device won't receive push messages from %s to %s.", start, end));
          }

          // setQuietTime writes both values as int minutes and sets the enabled flag.
          setQuietTime(quietTime);
          apply();
        } else {
          // Example: 1320 and 420 are below 1440, so they are written back unchanged as ints, the
          // type getQuietTime reads.
          putInt(KEY_QUIET_START, (int) from);
          putInt(KEY_QUIET_END, (int) to);
          apply();
        }
      } catch (ClassCastException e) {
        // The stored values are already integers, so nothing to do.

        if (debugEnabled) {
          Log.w("SPNS", "Quiet time values are stored as integers now, instead of long values, so there is nothing to do.", e);
        }
      }
    }

    // The legacy time-zone key is removed whether or not quiet time was enabled.
    migratePreferencesRemoveKeys(new String[]{KEY_QUIET_ZONE});
  }

  private void migratePreferencesRemoveTooLongTags() {
    synchronized (this) {
      // Works on the copy returned by getTags, so removals via the iterator change the store only
      // through setTags below.
      final Set<String> tags = getTags();
      final Iterator<String> tagIterator = tags.iterator();

      boolean tagRemoved = false;

      while (tagIterator.hasNext()) {
        final String tag = tagIterator.next();

        try {
          // A tag over the length limit throws SPNSTagNameTooLongException, which carries the
          // limit used in the log message.
          SPNSRegistrationEditorImplementation.validateTag(tag);
        } catch (SPNSTagNameTooLongException e) {
          if (SPNSLog.LOG_ENABLED) {
            Log.i("SPNS", String.format("Migrating tag names: tag name exceeds %d characters, removing: %s", e.getTagNameLengthLimit(), tag), e);
          }

          tagIterator.remove();

          tagRemoved = true;
        }
      }

      if (tagRemoved) {
        // Stores the shortened set and sets the dirty-data flag that hasDirtyData reports; when no
        // tag was removed, nothing is written.
        setTags(tags);
        setDirtyData(true);
      }
    }
  }
}
