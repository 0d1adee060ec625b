/*
 * A web view client that reports loading state through showProgress, passing true when a page
 * starts and false when it finishes, and logs each URL. Subclasses must call super to keep these
 * updates.
 */
package fi.pridarel.authentication.views.sacu

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import timber.log.Timber

open class ProgressWebViewClient(private val showProgress: (Boolean) -> Unit) :
    WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        Timber.d("onPageFinished $url")
        showProgress.invoke(false)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Timber.d("onPageStarted $url")
        showProgress.invoke(true)
    }
}
