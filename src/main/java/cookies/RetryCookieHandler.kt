package cookies

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import java.net.CookieHandler
import java.net.URI
import logging.Log2

/**
 * Keeps HTTP cookies in the WebView cookie store, so HTTP requests and the login WebView share
 * them. Until the WebView's CookieManager can be had, each call tries again and cookies are skipped.
 */
class RetryCookieHandler(context: Context) : CookieHandler() {

    private val hasWebView = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
    private var cookieManager: CookieManager? = null

    private fun cookieManager(): CookieManager? {
        if (cookieManager == null && hasWebView) {
            cookieManager = try {
                CookieManager.getInstance()
            } catch (e: Exception) {
                Log2.w(e, "WebView CookieManager not available")
                null
            }
        }
        return cookieManager
    }

    override fun get(uri: URI, requestHeaders: Map<String, List<String>>): Map<String, List<String>> {
        val cookies = cookieManager()?.getCookie(uri.toString()) ?: return emptyMap()
        return mapOf("Cookie" to listOf(cookies))
    }

    override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {
        val manager = cookieManager() ?: return
        responseHeaders
            .filterKeys { it.equals("Set-Cookie", ignoreCase = true) || it.equals("Set-Cookie2", ignoreCase = true) }
            .values.flatten()
            .forEach { manager.setCookie(uri.toString(), it) }
    }
}
