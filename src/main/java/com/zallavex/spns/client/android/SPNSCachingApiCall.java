/*
 * Adds HTTP conditional-request caching on top of SPNSApiCall, keyed by the request's device
 * secret. After a response, parseHeaders stores a copy of the headers with the current time in
 * preferences. The next request sends the stored ETag as If-None-Match. getCachedResult returns
 * the subclass's getCachedResultItem while the stored Cache-Control max-age has not run out since
 * that stored time.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class containing methods for caching API call results.
 */
abstract class SPNSCachingApiCall<T> extends SPNSApiCall<T>
{

    /**
     * Headers are looked up by exact, case-sensitive map key, so a response that spells a key
     * differently is treated as not having that header.
     */
    private static final String KEY_HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String KEY_HEADER_DATE = "Date";
    private static final String KEY_HEADER_ETAG = "ETag";

    SPNSCachingApiCall(final Context context, final SPNSPreferences preferences) throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    @Override
    protected Map<String, String> provideAdditionalHeaders(final String requestDeviceSecret)
    {
        final SPNSHTTPHeaderCache spnsHTTPHeaderCache = getPreferences().getSPNSHTTPHeaderCache(requestDeviceSecret);
        if (spnsHTTPHeaderCache == null) {
            return null;
        }

        // Only the first ETag value is sent back; with no cache entry or an empty ETag the request
        // carries no extra headers.
        final String cachedETag = getHeader(spnsHTTPHeaderCache.getHeaderFields(), KEY_HEADER_ETAG);
        if (TextUtils.isEmpty(cachedETag)) {
            return null;
        }

        return Collections.singletonMap("If-None-Match", cachedETag);
    }

    @Override
    protected void parseHeaders(final String requestDeviceSecret, final Map<String, List<String>> headerFields)
    {
        // Nothing is stored without a device secret to key it or without headers, so an earlier
        // cache entry stays in place.
        if (TextUtils.isEmpty(requestDeviceSecret) || headerFields == null || headerFields.isEmpty()) {
            return;
        }

        // The copy keeps the server's header order, and the current date becomes the last request
        // time that getCachedResult measures max-age from.
        final Map<String, List<String>> cloneHeaderFields = new LinkedHashMap<String, List<String>>(headerFields);
        final SPNSHTTPHeaderCache spnsHTTPHeaderCache =
            new SPNSHTTPHeaderCache(requestDeviceSecret, cloneHeaderFields, new Date());
        getPreferences().setSPNSHTTPHeaderCache(spnsHTTPHeaderCache);

    }

    @SuppressWarnings({ "MagicConstant", "PMD.UseStringBufferForStringAppends" })
    private String findCacheAge(final String headerCacheControl)
    {
        // e.g. Cache-Control: public, max-age=604800, must-revalidate
        Pattern pattern = Pattern.compile("max-age=(\\d+)");
        Matcher matcher = pattern.matcher(headerCacheControl);
        // The pattern has one group, so group 1 is the digits after max-age=; a header without
        // max-age, such as "no-cache", yields null.
        if (matcher.find() && matcher.groupCount() > 0) {
            return matcher.group(1);
        }
        else {
            return null;
        }
    }

    @SuppressWarnings("PMD.LawOfDemeter")
    private String getHeader(final Map<String, List<String>> headerFields, final String headerKey)
    {
        List<String> headerValueList = headerFields.get(headerKey);
        if (headerValueList == null || headerValueList.isEmpty()) {
            return null;
        }
        else {
            return headerValueList.get(0);
        }
    }

    @Override
    @SuppressWarnings("PMD.LawOfDemeter")
    protected T getCachedResult(final String requestDeviceSecret)
    {
        int cacheAge;
        final SPNSHTTPHeaderCache spnsHTTPHeaderCache = getPreferences().getSPNSHTTPHeaderCache(requestDeviceSecret);
        if (spnsHTTPHeaderCache == null) {
            return null;
        }
        // Retrieve cache age from cached header field if we have it.
        final String cachedCacheControl = getHeader(spnsHTTPHeaderCache.getHeaderFields(), KEY_HEADER_CACHE_CONTROL);
        if (TextUtils.isEmpty(cachedCacheControl)) {
            return null;
        }
        else {
            String cacheControlMaxAge = findCacheAge(cachedCacheControl);
            if (!TextUtils.isEmpty(cacheControlMaxAge)) {
                cacheAge = Integer.parseInt(cacheControlMaxAge);
            }
            else {
                // No max-age given, so the cached result is not used
                cacheAge = -1;
            }
        }

        final Date dateNow = new Date();
        final Date lastRequestTime = spnsHTTPHeaderCache.getLastRequestTime();

        // Use the cached result only while the last request is within the max-age.
        if (cacheAge > 0 && dateNow.getTime() - lastRequestTime.getTime() <= TimeUnit.SECONDS.toMillis(cacheAge)) {
            return getCachedResultItem();
        }

        return null;
    }

    protected abstract T getCachedResultItem();
}
