package analytics

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Sends one analytics request URL as a GET; an answer outside 2xx throws, so the sender can retry.
 */
class AnalyticsRepository(private val client: OkHttpClient) {
    fun send(url: String) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        }
    }
}
