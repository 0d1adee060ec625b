package metrics

import android.content.Context
import android.net.Uri
import app.consent.PreferenceFlagsHolder
import fi.pridarel.core.cmp.ConsentData
import fk.BaseAnalyticsTracker

/**
 * App audience metrics under the app id given to init: a "start" hit from each cast-enabled activity
 * and a "view" hit per tracked screen, sent with the tracker's base params while purpose 1 is consented.
 */
object MetricsReporter {
    private const val HIT_URL = "https://metrics.broadcaster.example/hit"
    private var env: BaseAnalyticsTracker? = null
    private var appId = ""
    private var consented = false

    fun init(context: Context, env: BaseAnalyticsTracker, appId: String) {
        this.env = env
        this.appId = appId
        consented = PreferenceFlagsHolder.isPurpose1Consented(context)
    }

    fun report(consentData: ConsentData) {
        consented = consentData.purpose1
    }

    fun startReporting() = send("start")

    fun report() = send("view")

    private fun send(event: String) {
        val env = env ?: return
        if (!consented) return
        val url = Uri.parse(HIT_URL).buildUpon()
        env.buildParams(mapOf("app_id" to appId, "event" to event)).forEach { (k, v) -> url.appendQueryParameter(k, v) }
        env.trackUrls(listOf(url.build().toString()))
    }
}
