package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Holds the sender id, the secret and the debug flag. The sender id and the secret are both
 * required by fromProperties.
 */
public class SPNSConfiguration implements Serializable {

    private String gcmSender;
    private String spnsSecret;
    private boolean debug;

    public String getGcmSender() {
        return gcmSender;
    }

    public void setGcmSender(String senderId) {
        this.gcmSender = senderId;
    }

    public String getSpnsSecret() {
        return spnsSecret;
    }

    public void setSpnsSecret(String spnsSecret) {
        this.spnsSecret = spnsSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null) {
            return false;
        }
        if (!(other instanceof SPNSConfiguration)) {
            return false;
        }
        // An instance missing the sender or the secret compares unequal to every object.
        if ((TextUtils.isEmpty(gcmSender) || TextUtils.isEmpty(spnsSecret))) {
            // One of these values is null or empty, always return false in that case.
            return false;
        }
        final SPNSConfiguration that = (SPNSConfiguration)other;
        // The other instance's fields may be null, because equals on a non-null string returns
        // false for null.
        return (this.gcmSender.equals(that.getGcmSender())) && (this.spnsSecret.equals(that.getSpnsSecret())) && this.debug == that.isDebug();
    }

    @Override
    public int hashCode()
    {
        // Falls back to the identity hash, in line with equals never matching an incomplete
        // instance.
        if (TextUtils.isEmpty(gcmSender) || TextUtils.isEmpty(spnsSecret)) {
            // One of these values is null or empty, perform super call.
            return super.hashCode();
        }
        // Hashes the same three fields that equals compares, so equal instances always get equal
        // hashes.
        int result = 17;
        result = 31 * result + gcmSender.hashCode();
        result = 31 * result + spnsSecret.hashCode();
        result = 31 * result + Boolean.valueOf(debug).hashCode();
        return result;
    }

    /**
     * @param context the Android context, used to access the asset entity
     * @return the {@link SPNSConfiguration} after trying to parse the configuration from the default ({@code "spns.properties"}) placed in the
     * application assets.
     * @throws SPNSConfigurationException if the configuration file failed to load
     * @see #fromProperties(android.content.Context, String)
     */
    public static SPNSConfiguration getDefault(final Context context) throws SPNSConfigurationException
    {
        return fromProperties(context, "spns.properties");
    }

    /**
     * @param context        the Android context, used to access the asset entity
     * @param assetEntryName the name of the configuration (i.e. Java properties) file under the application assets
     * @return the {@link SPNSConfiguration} parsed from the configuration file
     * @throws SPNSConfigurationException if the configuration file failed to load
     */
    public static SPNSConfiguration fromProperties(final Context context, final String assetEntryName)
    throws SPNSConfigurationException
    {
        // try-with-resources closes the asset stream on success and on failure alike.
        try (InputStream inputStream = context.getAssets().open(assetEntryName)) {
            Properties props = new Properties();
            props.load(inputStream);
            return createConfigurationFromProperties(props);
        }
        catch (final Exception e) {
            final String errorMessage = String.format("The configuration file %s is missing or invalid", assetEntryName);
            Log.w("SPNS", errorMessage, e);
            throw new SPNSConfigurationException(errorMessage, e);
        }
    }

    private static SPNSConfiguration createConfigurationFromProperties(final Properties props) throws SPNSConfigurationException
    {
        final SPNSConfiguration result = new SPNSConfiguration();
        result.setGcmSender(props.getProperty(SPNSConstants.KEY_CONFIGURATION_GCM_SENDER, null));
        result.setSpnsSecret(props.getProperty(SPNSConstants.KEY_CONFIGURATION_SPNS_SECRET, null));
        // A missing debug entry, or any value other than "true" ignoring case, gives false.
        result.setDebug(Boolean.parseBoolean(props.getProperty(SPNSConstants.KEY_CONFIGURATION_DEBUG)));
        // The sender id and the secret are both required; debug is optional.
        if (TextUtils.isEmpty(result.getGcmSender()) || TextUtils.isEmpty(result.getSpnsSecret())) {
            throw new SPNSConfigurationException("Property file does not contain the GCM Sender ID or the SPNS Secret!");
        }
        return result;
    }

}
