package network

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Factory for creating HTTP clients with different configurations.
 * Centralizes OkHttp client creation and configuration logic.
 */
object HttpClientFactory {

    /**
     * Creates a default API client with user agent interceptor and Chucker.
     */
    fun createDefaultClient(
        userAgentInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        // Each client gets its own logging interceptor, so changing one level affects only that
        // client.
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        // Network interceptors run once per network request, redirect hops included, and never for
        // cached responses. Application interceptors run once per call in the order added, so
        // logging wraps Chucker.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .build()
    }

    /**
     * Creates an interceptor that sets a 1-minute Cache-Control header on responses.
     */
    fun createCacheControlInterceptor(): Interceptor {
        // One CacheControl is built here and reused for every response through this interceptor.
        val cacheControl = CacheControl.Builder()
            .maxAge(1, TimeUnit.MINUTES)
            .build()

        return Interceptor { chain ->
            addCacheControlHeader(cacheControl, chain)
        }
    }

    /**
     * The header is set after the response returns. It only influences OkHttp's cache when this is
     * installed as a network interceptor. As an application interceptor, it runs after the cache
     * has already stored the response.
     */
    private fun addCacheControlHeader(cacheControl: CacheControl, chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .header("Cache-Control", cacheControl.toString())
            .build()
    }

    /**
     * Creates a standard client with Chucker but no redirect interceptor.
     */
    fun createStandardClient(
        userAgentInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        // Built like createDefaultClient and createPlainClient. Each still gets its own connection
        // pool.
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .build()
    }

    /**
     * Creates a plain client with user agent interceptor and Chucker.
     */
    fun createPlainClient(
        userAgentInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .build()
    }

    /**
     * Creates a client with a 20-second timeout.
     */
    fun createTimeoutClient(
        userAgentInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .readTimeout(20L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Creates an SSO client with redirect interceptor.
     */
    fun createSsoClient(
        userAgentInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        // For the SSO login path, the Location header is moved to Redirect-Url
        val redirectInterceptor = Interceptor { chain ->
            val response = chain.proceed(chain.request())
            // The match is a substring test, so any value containing this text matches. Being a
            // network interceptor, it sees the raw response before OkHttp follows any redirect.
            if (chain.request().url.encodedPath.contains("/v2/sso/init/login")) {
                // If this lookup yields null, the template below writes the text "null".
                val originalRedirectUrl = response.header("Location")
                response
                    .newBuilder()
                    .removeHeader("Location")
                    .addHeader("Redirect-Url", "$originalRedirectUrl")
                    .build()
            } else {
                response
            }
        }

        // Network interceptors run in the order added, so the user agent one wraps the redirect
        // one.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(redirectInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .build()
    }
    /**
     * Creates a cached HTTP client.
     */
    fun createCachedClient(
        applicationContext: Context,
        interceptor: Interceptor,
        networkInterceptor: Interceptor,
        chuckerInterceptor: Interceptor,
    ): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor().apply {
            setLevel(LoggingInterceptor.Level.NONE)
        }

        val cacheDir = File(applicationContext.cacheDir, "http_cache")

        // The cache is 2 * 1024 * 1024 = 2,097,152 bytes, stored in its own subdirectory of the
        // app cache directory. Every call opens another Cache on that same directory, so only one such
        // client should be live at a time.
        return OkHttpClient.Builder()
            .cache(Cache(cacheDir, 2 * 1024 * 1024L))
            .addInterceptor(interceptor)
            .addNetworkInterceptor(networkInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(chuckerInterceptor)
            .build()
    }
}
