/*
 * Drives the SSO sign-in flow in a web view. Besides progress reporting, it tells the caller after
 * each page start whether back navigation is possible and reports main-frame load errors by code.
 * It also intercepts navigation whose path signals cancel or authorization, handing it to the
 * constructor callbacks instead of loading it.
 */
package fi.pridarel.authentication.views.sacu

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import timber.log.Timber

class SsoWebViewClient(
    private val onAuthorizedListener: (Uri) -> Unit,
    private val onErrorListener: (Int) -> Unit,
    private val onCanceledListener: () -> Unit,
    canGoBack: (Boolean) -> Unit,
    showProgress: (Boolean) -> Unit
) : ProgressWebViewClient(showProgress) {
    private val canGoBackListener = canGoBack

    init {
        Timber.d("New client")
    }

    /**
     * canGoBack is read after the super call, so the progress callback has already fired when back
     * availability is reported.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Timber.d("WebView can go back: ${view.canGoBack()}")
        canGoBackListener.invoke(view.canGoBack())
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        Timber.e("onReceivedError : ${request.method} ${request.url} ${error.description} ${error.errorCode}")
        // Unsupported-scheme errors on chrome-extension URLs are only logged, as are failed
        // subresources. Every other main-frame error reaches onErrorListener.
        if (request.isForMainFrame && !(error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME && request.url.scheme == "chrome-extension")) {
            onErrorListener.invoke(error.getErrorCode())
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri: Uri? = request?.url
        Timber.d("SSO Should override: ${request?.url}")
        // Both checks are substring matches on the path, and cancel is tested first: a path such
        // as /authorized/cancel calls only onCanceledListener. Returning true stops the web view
        // from loading either URL.
        return if (uri != null && uri.path?.contains("cancel") == true) {
            Timber.d("Login cancelled.")
            onCanceledListener.invoke()
            true
        } else if (uri != null && uri.path?.contains("authorized") == true) {
            Timber.d("On authorized.")
            onAuthorizedListener.invoke(uri)
            true
        } else {
            // Other URLs, and a null request, go to the default handling, which lets the web view
            // load them.
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }
}
