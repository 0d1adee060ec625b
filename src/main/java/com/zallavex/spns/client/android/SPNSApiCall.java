package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Common base class for all SPNS API calls.
 */
abstract class SPNSApiCall<ResultType> extends SPNSBackgroundTask<ResultType> {
    /** UTF-8 character set */
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * This size is used for both the reader and writer buffers, and as the chunk size (in chars)
     * when reading the response.
     */
    private static final int bufferSize = 8192;

    /** SPNS secret for HTTP Basic Authentication */
    private final String secret;

    /**
     * Create a new API call object.
     */
    SPNSApiCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        // The secret is read once here, so a secret changed in preferences later does not affect
        // this call object.
        super(context, preferences);

        // Get and cache the secret used for HTTP Basic Authentication
        this.secret = preferences.getSPNSSecret();
    }

    /**
     * Perform the API call in background thread.
     *
     * This is the core of the API call, where we will handle all the communication with
     * the server.
     * @throws SPNSCommunicationException
     */
    @Override
    public final ResultType call() throws SPNSCommunicationException {
        // The order below matters: cache lookup, dirty flag, network check, connection, body,
        // status check, headers, response, then result. Any failure after the cache lookup leaves
        // the dirty flag set.
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Performing the %s API call", getName()));
        }

        // Create target URL
        Uri url;
        try {
            url = getUrl();
        } catch (SPNSException | java.lang.RuntimeException e) {
            // RuntimeException is caught too, so a missing registration ID from buildUri surfaces
            // as a communication failure.
            throw new SPNSCommunicationException("Failed to initialize URL for HTTP connection", e);
        }

        // Now, the target URL is constructed. If the URL can be used to retrieve a cached
        // result. If that's the case, just return here.
        ResultType cachedResult = getCachedResult(url.toString());
        // A cached result returns before the dirty flag is touched and before the network check,
        // so cache hits work offline and leave the flag unchanged.
        if (cachedResult != null) {
            return cachedResult;
        }

        // Get current status of the dirty data flag and mark the data as dirty for the duration
        // of the request
        boolean dirtyData = getPreferences().hasDirtyData();
        // The flag is read before it is set so that resetDirtyDataFlag can restore the prior
        // value. That restore only happens on success; if anything below throws, the flag stays
        // set.
        setDirtyDataFlag();

        // Check that the Internet is not known to be down, if possible
        checkNetworkConnection();

        // Create HTTP connection
        HttpURLConnection connection;
        try {
            connection = setupConnection(url);
        } catch (IOException | java.lang.RuntimeException e) {
            throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", e);
        }

        // Send the POST body if given
        try {
            // The status is validated before headers and body are read, so parseHeaders and
            // getResultForSuccess only run for accepted codes.
            sendRequestBody(connection);

            // Handle the response
            validateResponseCode(connection);

            // Parse headers
            parseHeaders(url.toString(), connection.getHeaderFields());

            // Read response body, if any
            String response = getResponseBody(connection);

            // Process response for result
            ResultType result = processResultForSuccess(response);

            // Reset dirty flag before returning the call result
            resetDirtyDataFlag(dirtyData);

            return result;
        } catch (Exception e) {
            // This also wraps the SPNSCommunicationException thrown for a rejected status code, so
            // callers find it as the cause.
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        } finally {
            // Close connection
            connection.disconnect();
        }
    }

    /**
     * Get name of the API call.
     *
     * The name is used in logging and Exception messages to tell the call name.
     */
    @Override
    protected abstract String getName();

    /**
     * Get the URL for the API call.
     *
     * Return the full URL.
     *
     * @throws SPNSException
     */
    Uri getUrl() throws SPNSException {
        // Create the URI builder from the base URI and add the request-specific path and
        // query parameters
        Uri.Builder uriBuilder = getBaseUri().buildUpon();
        buildUri(uriBuilder);

        return uriBuilder.build();
    }

    /**
     * Get the base URI for the SPNS API.
     */
    Uri getBaseUri() {
        // Request URL: base + path + registration ID
        return Uri.parse("https://push-api.example/api/");
    }

    /**
     * Build the URL used in HTTP connection.
     *
     * Subclasses should override this and add the necessary path components to the URI builder.
     */
    void buildUri(Uri.Builder builder) throws SPNSException {
        // This throws IllegalStateException when no registration ID is stored. Subclasses that
        // override buildUri without calling this do not need one.
        builder.appendPath(getRegistrationId());
    }

    /**
     * Get the registration ID from the preferences. If not available, throw IllegalStateException.
     */
    String getRegistrationId() {
        String result = getPreferences().getRegistrationId();
        // Null and empty are treated alike as "not registered".
        if (result == null || result.length() == 0) {
            throw new IllegalStateException("The registration ID is not available.");
        }
        return result;
    }

    /**
     * Get the device secret from the preferences.
     *
     * If there is no secret, just return null and log a warning.
     */
    String getDeviceSecret() {
        String result = getPreferences().getDeviceSecret();
        // An empty stored secret is treated the same as a missing one.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // No secret.
        if (SPNSLog.LOG_ENABLED) {
            Log.w("SPNS", "Device secret is not available.");
        }
        return null;
    }

    /**
     * Checks whether the current network connection is active. Will not do the check if the
     * ACCESS_NETWORK_STATE permission has not been granted.
     *
     * @throws SPNSCommunicationException if there is no active network connection
     */
    private void checkNetworkConnection() throws SPNSCommunicationException {
        Context context = getContext();
        String permission = "android.permission.ACCESS_NETWORK_STATE";
        int result = context.checkCallingOrSelfPermission(permission);
        // Without the permission the check is skipped and the call goes ahead regardless of
        // connectivity.
        if (result == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // netInfo is null when no network is active.
            if (netInfo == null || !netInfo.isConnected()) {
                throw new SPNSCommunicationException("No active network connection, not performing the API call");
            }
        } else {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", String.format("Cannot check network connection, the %s permission is not granted", permission));
            }
        }
    }

    /**
     * Setup the HTTP connection used for the request.
     *
     * @throws IOException
     */
    private HttpURLConnection setupConnection(Uri url) throws IOException {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format("Setting up HTTP connection for the SPNS API request at %s", url));
        }

        URL u;
        try {
            u = new URL(url.toString());
        } catch (MalformedURLException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to build SPNS API URL", e);
            }
            throw e;
        }

        // Open connection
        HttpURLConnection result;
        try {
            result = (HttpURLConnection)u.openConnection();
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to open connection for the SPNS API request", e);
            }
            throw e;
        }

        // Set the request method
        try {
            result.setRequestMethod(getRequestMethod());
        } catch (ProtocolException | java.lang.RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to set SPNS API request method", e);
            }
            throw e;
        }

        // Add the HTTP Basic Authentication header
        if (shouldUseAuthentication()) {
            // The header value is Base64 of "secret:<secret>". For example, a secret "abc" gives
            // "Basic c2VjcmV0OmFiYw==".
            String authString = "secret:" + secret;
            String encodedString = Base64.encodeToString(
                    authString.getBytes(), Base64.NO_WRAP);
            // Remove whitespace so we don't have extra non-Base64 characters in the
            // encoded string
            encodedString = encodedString.replaceAll("\\s", "");
            String authHeader = "Basic " + encodedString;
            result.setRequestProperty("Authorization", authHeader);
        }

        // Add additional headers
        result.setRequestProperty("Content-Type", "application/json");
        result.setRequestProperty("Accept", "application/json");
        result.setRequestProperty("User-Agent", generateUserAgent());
        // Additional headers are applied after the defaults, so a subclass can replace
        // Content-Type, Accept or User-Agent by returning the same key.
        Map<String, String> additionalHeaders = provideAdditionalHeaders(url.toString());
        if (additionalHeaders != null && !additionalHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                result.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Set connection properties
        result.setInstanceFollowRedirects(true);
        // HTTP caching is off, so every request reaches the server; the only caching is what
        // getCachedResult provides.
        result.setUseCaches(false);
        result.setDoInput(true);

        return result;
    }

    /**
     * Example: library version "1.2", app "My App" version "3.0" with code 30 gives "SPNS/1.2
     * My+App/3.0 (com.example.app/30) <http.agent>". A missing library version leaves just "SPNS",
     * and missing package info drops the middle part.
     */
    private String generateUserAgent() {
        // Construct agent similar to HTTP User-Agent header:
        // SPNS/<version> <title>/<app-version> (<package-name>/<version-code>) <default agent>
        final String javaDefaultAgent = System.getProperty("http.agent");

        // SPNS client library version
        String version = null;
        try {
            SPNS spns = SPNS.getInstance(getContext());
            version = spns.getVersionName();
        } catch (SPNSConfigurationException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to get SPNS version", e);
            }
        }

        StringBuilder sb = new StringBuilder("SPNS");
        if (!TextUtils.isEmpty(version)) {
            sb.append("/");
            sb.append(version);
        }

        // Application identifier
        final String packageName = getContext().getPackageName();
        final PackageManager packageManager = getContext().getPackageManager();

        // Get application info
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", String.format("Failed to get application info for package %s", packageName), e);
            }
        }

        if (packageInfo != null) {
            // Get application title
            String applicationTitle = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
            try {
                // URLEncoder turns spaces into "+" and escapes other special characters so the
                // title stays one token. If encoding fails, the raw label is used.
                applicationTitle = URLEncoder.encode(applicationTitle, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("Failed to get application's title for package %s", packageName), e);
                }
            }
            // Format: <title>/<version> (<package-name>/<version-code>)
            sb.append(" ");
            sb.append(applicationTitle);
            sb.append("/");
            sb.append(packageInfo.versionName);
            sb.append(" (");
            sb.append(packageInfo.packageName);
            sb.append("/");
            sb.append(packageInfo.versionCode);
            sb.append(")");
        }

        // The default Java user agent (e.g. Dalvik/1.6.0..25 (Linux; U; Android 4.3; Nexus 4 Build/JOP40D)
        sb.append(" ");
        sb.append(javaDefaultAgent);

        return sb.toString();
    }

    /**
     * Return the data to be written to the HTTP connection as POST body.
     *
     * The base implementation returns null, so no POST body is used.
     *
     * @throws Exception
     */
    String getPostBody() throws Exception {
        return null;
    }

    /**
     * Return the HTTP request method used with the connection.
     *
     * The base implementation returns GET.
     */
    String getRequestMethod() {
        return "GET";
    }

    /**
     * Override this in derived class to return true if HTTP Basic Authentication should be
     * used. The base implementation returns false (so it is easy to set up the API call,
     * which doesn't need authentication).
     */
    boolean shouldUseAuthentication() {
        return false;
    }

    /**
     * Override this in derived class to return the additional headers that are to be added
     * to the HTTP request.
     */
    protected Map<String, String> provideAdditionalHeaders(String url) {
        return null;
    }

    /**
     * Sends the request body
     *
     * @throws Exception
     */
    private void sendRequestBody(HttpURLConnection connection) throws Exception {
        // Get the POST body
        String postData;
        try {
            postData = getPostBody();
        } catch (Exception e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to build SPNS API request body", e);
            }
            throw e;
        }

        // An empty string is treated as no body, and output is only enabled when there is
        // something to write.
        try {
            // Write contents, if any, to the connection
            if (postData != null && postData.length() > 0) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.d("SPNS", String.format("Setting the HTTP request body: %s", postData));
                }

                // Write contents, if any, to the connection
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                // The body is always written as UTF-8.
                Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset), bufferSize);
                writer.write(postData);
                writer.flush();
            }
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to send POST data", e);
            }
            throw e;
        }
    }

    /**
     * Read the whole response body, from the error stream for 4xx and 5xx responses.
     */
    private String getResponseBody(HttpURLConnection connection) throws IOException {
        try {
            // Read response
            InputStream responseStream;
            // Codes below 400 are read from the input stream, and 4xx/5xx from the error stream.
            // Because validateResponseCode runs first, the error-stream branch is only reached
            // when isResponseCodeAcceptable is overridden to accept such codes.
            if (connection.getResponseCode() < 400) {
                responseStream = connection.getInputStream();
            } else {
                // Some error code, but we still need to read the response if there is
                // any
                responseStream = connection.getErrorStream();
            }

            Reader reader = new BufferedReader(new InputStreamReader(responseStream, charset), bufferSize);
            CharBuffer buffer = CharBuffer.allocate(bufferSize);
            StringBuilder responseBuilder = new StringBuilder();
            // Each read fills the buffer, flip exposes just the chars read for appending, and
            // clear makes room for the next chunk. Without flip, the append would copy the unused
            // remainder instead. The casts to Buffer bind flip and clear to Buffer's own methods,
            // which exist on every runtime, unlike the CharBuffer overrides.
            while (reader.read(buffer) != -1) {
                ((Buffer) buffer).flip();
                responseBuilder.append(buffer);
                ((Buffer) buffer).clear();
            }
            String response = responseBuilder.toString();
            if (SPNSLog.LOG_ENABLED && response.length() > 0) {
                Log.d("SPNS", String.format("Received response body: %s", response));
            }

            return response;
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to read API response", e);
            }
            throw (e);
        }
    }

    /**
     * Validate the response code.
     *
     * This will throw an exception for any response code that isResponseCodeAcceptable rejects
     * (by default, anything other than a 2xx status code).
     *
     * @param connection HTTP connection the response code is read from.
     * @throws SPNSCommunicationException If the response code is considered to be not acceptable
     * (i.e. call was not successful)
     * @throws IOException If there is any I/O issue while determining the response code
     */
    private void validateResponseCode(HttpURLConnection connection) throws SPNSCommunicationException, IOException {
        int responseCode = connection.getResponseCode();
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode));
        }

        if (!isResponseCodeAcceptable(responseCode)) {
            String message = String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
            throw new SPNSCommunicationException(message);
        }
    }

    /**
     * Evaluate whether the given response code should be considered as a problem. If the
     * method returns false, an exception will be thrown an the API call will fail, otherwise
     * the API call will continue.
     *
     * The base implementation accepts any response code in 2xx range.
     *
     * @return True if the response code is acceptable, false otherwise.
     */
    boolean isResponseCodeAcceptable(int responseCode) {
        // For example, 204 passes while 199 and 300 fail.
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Checked whether the dirty data flag should be set to true by this API call. Override
     * in derived class if the API call will NOT be changing the dirty data flag.
     *
     * If the dirty data flag is set by the API call, it will be restored to its original value
     * when the API call completes successfully. Clearing of the dirty data flag can be enabled by
     * overriding the shouldClearDirtyDataFlagOnSuccess method (e.g. by the API calls that
     * actually send the data).
     */
    boolean shouldSetDirtyDataFlag() {
        return true;
    }

    /**
     * Set the dirty data flag.
     */
    private void setDirtyDataFlag() {
        SPNSPreferences preferences = getPreferences();
        if (shouldSetDirtyDataFlag()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Setting the dirty data flag");
            }
            preferences.setDirtyData(true);
        }
    }

    /**
     * Return true if the dirty data flag should always be reset to false after successful
     * API call.
     *
     * Derived classes may override this to indicate that they have successfully taken care
     * on the dirty data that was set before issuing the API call.
     *
     * @return True if the data flag should be reset to false, false if its original value
     * should be restored instead (see resetDirtyDataFlag).
     */
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    /**
     * Reset the dirty data flag after a successful call. If shouldClearDirtyDataFlagOnSuccess
     * returns true, the dirty data flag will be cleared, otherwise it will be returned to its
     * original state.
     *
     * @param dirtyDataWasSet Original value of the dirty data flag.
     */
    private void resetDirtyDataFlag(boolean dirtyDataWasSet) {
        SPNSPreferences preferences = getPreferences();

        if (shouldClearDirtyDataFlagOnSuccess()) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Clearing the dirty data flag");
            }
            // Clearing also discards a dirty state that existed before this call, not only the one
            // this call set.
            preferences.setDirtyData(false);
        } else {
            if (SPNSLog.LOG_ENABLED && shouldSetDirtyDataFlag()) {
                Log.d("SPNS", String.format("Resetting the dirty data flag: %b", dirtyDataWasSet));
            }
            // When this call never set the flag, this writes back the same value that was read, so
            // nothing changes.
            preferences.setDirtyData(dirtyDataWasSet);
        }
    }

    /**
     * Get the cached result for the API call, if any.
     *
     * This is a convenience method that allows caching of the results for those calls that do
     * not need to keep the result always up to date, but can instead be retrieved from the local
     * cache.
     *
     * This method is called during call() execution. If this method returns a non-null
     * result object, this result is returned from the API call without proceeding to setup the
     * HTTP connection for the request.
     *
     * @param url URL of the API request
     */
    protected ResultType getCachedResult(String url) {
        return null;
    }

    /**
     * This is called with the full request URL after the status is accepted and before the body is
     * read.
     */
    protected void parseHeaders(String requestUrl, Map<String, List<String>> headers) {
        // Default implementation does not parse headers. Derived class may override this is
        // the headers should be evaluated.
    }

    /**
     * Create result object for a successful call.
     *
     * By default, uses the null result and ignore response body.
     *
     * Parse the response JSON message for the result.
     */
    ResultType getResultForSuccess(String message) throws Exception {
        return null;
    }

    /**
     * Process the response for the successful completion of the response.
     */
    private ResultType processResultForSuccess(String response) throws Exception {
        try {
            return getResultForSuccess(response);
        } catch (Exception e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to produce result for successful API call", e);
            }
            throw e;
        }
    }
}
