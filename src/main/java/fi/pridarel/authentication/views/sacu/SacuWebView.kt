/*
 * A WebView for the sign-in pages. On creation it applies fixed settings and starts clearing all
 * stored cookies. It also exposes a JavaScript bridge, reached by pages as AndroidWebInterface,
 * whose callbacks forward to the current Listener's onBack and onClose.
 */
package fi.pridarel.authentication.views.sacu

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

class SacuWebView(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    interface Listener {
        fun onBack()
        fun onClose()
    }

    /**
     * The bridge reads this only when a page calls it, so it can be set or replaced after
     * construction. While it is null, those calls do nothing.
     */
    var listener: Listener? = null

    init {
        with(settings) {
            javaScriptEnabled = true
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
            setGeolocationEnabled(false)
            databaseEnabled = false
            domStorageEnabled = true
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(this::onCookiesRemoved)

        addJavascriptInterface(
            SacuWebInterface(
                { listener?.onBack() },
                { listener?.onClose() },
            ),
            "AndroidWebInterface"
        )
    }

    private fun onCookiesRemoved(removed: Boolean?) {
        // The removal result is not used.
    }
}
