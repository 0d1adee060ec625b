/*
 * Bridges a WebView page to native sign-in. The page posts JSON messages, and their action field
 * picks which of the two supplied callbacks to run.
 */
package fi.pridarel.authentication.views.sacu

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import timber.log.Timber

class SacuWebInterface(
    private val onFacebookAuthStarted: () -> Unit,
    private val onGoogleAuthStarted: () -> Unit
) {

    /**
     * A message without an action leaves the field null, which falls to the unknown-message
     * branch.
     */
    @Keep
    private data class Message(
        val action: String? = null
    )

    // Called from the page's JavaScript with a JSON message naming the action to start.
    @JavascriptInterface
    fun postMessage(jsonMessage: String) {
        Timber.d("OnAction: $jsonMessage")
        /**
         * Malformed JSON or a throwing callback is caught here and only logged, so nothing throws
         * back into the page's script.
         */
        runCatching {
            val message = Gson().fromJson(jsonMessage, Message::class.java)
            when (message.action) {
                "startNativeGoogleTokenFetching" -> onGoogleAuthStarted()
                "startNativeFacebookTokenFetching" -> onFacebookAuthStarted()
                else -> Timber.d("Unknown message.")
            }
        }.onFailure {
            Timber.d("Parsing Message failed.", it)
        }
    }

    companion object
}
