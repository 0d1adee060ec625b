/*
 * Checks that RetryCookieHandler stores a cookie from a Set-Cookie response header and returns it
 * as a Cookie request header for a later path on the same host.
 */
package cookies

import android.content.pm.PackageManager
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RetryCookieHandlerTest {

    @Test
    fun cookieSetByOneResponseGoesWithTheNextRequestToThatHost() {
        val context = RuntimeEnvironment.getApplication()
        // The WebView system feature is switched on before the handler is built, so the handler
        // sees a device that has WebView.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val handler = RetryCookieHandler(context)

        handler.put(URI("https://auth.streaming.example/v1/token"), mapOf("Set-Cookie" to listOf("session=abc")))

        assertEquals(mapOf("Cookie" to listOf("session=abc")), handler.get(URI("https://auth.streaming.example/v1/me"), emptyMap()))
    }
}
