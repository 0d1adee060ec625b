/*
 * Routes incoming deep-link URIs to screens and then closes itself. It accepts only VIEW intents
 * and ignores launches from recents. App-scheme URIs give the content type as the host and the id
 * as the first path segment; https URIs give both as the first two path segments, and a URI with
 * only a name goes to the notification screens. Content types start repository fetches whose
 * results open MainActivity with an extra. Every handled link finishes this activity, on success
 * and on failure, and onDestroy clears fetches still pending.
 */
package fi.pridarel.ruutu2.views

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.thirdpresence.ruutu.R
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterActivity
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import logging.Log2
import app.guide.Series
import app.video.Programme
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import javax.inject.Inject

class LaunchUrlActivity : LaunchUrlActivityBase() {
    companion object {
        fun launch(deepLink: String, activity: Activity) {
            val intent = Intent(activity, LaunchUrlActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            // If parsing throws, the data stays null and handleViewIntent treats the link as
            // unknown.
            intent.data = runCatching { Uri.parse(deepLink) }.getOrNull()
            activity.startActivity(intent)
        }
    }

    @Inject
    lateinit var dynamicGatlingApiRepository: DynamicGatlingApiRepository
    /**
     * Holds the in-flight repository subscriptions so onDestroy can drop them all at once.
     */
    private val compositeDisposable = DisposableBag()

    private fun createPlayableIntent(activity: Activity, playable: Programme): Intent {
        val viewIntent = Intent(activity, MainActivity::class.java)
        viewIntent.putExtra("playable", playable)
        viewIntent.action = Intent.ACTION_VIEW
        return viewIntent
    }

    private fun createSeriesIntent(activity: Activity, series: Series): Intent {
        val viewIntent = Intent(activity, MainActivity::class.java)
        viewIntent.putExtra("seriesId", series.id.toString())
        viewIntent.action = Intent.ACTION_VIEW
        return viewIntent
    }

    private fun handleAliasSeriesLaunchUrl(deeplink: String, alias: String, activity: Activity) {
        // The alias comes straight from the path segment and is encoded before it is appended.
        val url = RuutuApplication.appComponent().pridarelEnv.getBackendProfile().dynamicGatlingApiUrl + "series/3?url_alias=" + Uri.encode(alias)
        compositeDisposable.add(
            dynamicGatlingApiRepository.getSeriesWithHits(url).subscribe(
                {
                    // Only the first series returned is used; an empty result counts as a failed
                    // link.
                    if (it.first.isEmpty()) handleDeeplinkFailure(activity, deeplink)
                    else {
                        activity.startActivity(createSeriesIntent(activity, it.first[0]))
                        activity.finish()
                    }
                },
                { error ->
                    Log2.error(error, "Error on handleAliasSeriesLaunchUrl: $deeplink")
                    handleDeeplinkFailure(activity, deeplink)
                }
            )
        )
    }

    private fun handleContentLaunchUrl(
        deeplink: String,
        type: String?,
        seriesId: String,
        activity: Activity
    ) {
        // A non-numeric id becomes -1, for example from the path /series/abc. The series, video
        // and stream handlers still pass -1 to the repository, openPage rejects it, and the alias
        // branch uses the raw segment instead.
        val id = try {
            seriesId.toInt()
        } catch (e: NumberFormatException) {
            Log2.error(e, "Error on handleContentLaunchURL: $deeplink")
            -1
        }
        // The type is lowercased with Locale.ROOT, so "Series" matches too; "stream" and "live"
        // share a handler, and a null type is unknown.
        when (type?.lowercase(Locale.ROOT)) {
            "series" -> handleSeriesLaunchUrl(deeplink, id, activity)
            "video" -> handleVideoLaunchUrl(deeplink, id, activity)
            "stream" -> handleStreamLaunchUrl(deeplink, id, activity)
            "live" -> handleStreamLaunchUrl(deeplink, id, activity)
            "page" -> openPage(deeplink, id, activity)
            "ohjelmat" -> handleAliasSeriesLaunchUrl(deeplink, seriesId, activity)
            else -> handleUnknownDeeplink(activity, deeplink)
        }
    }

    private fun handleLaunchIntent(intent: Intent?) {
        val activity = this
        // A task reopened from recents replays its old intent, which carries this flag; such a
        // launch is skipped and, unlike the other paths, the activity is not finished.
        val launchedFromHistory = 0 != ((intent?.flags ?: 0) and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        if (launchedFromHistory) {
            Log2.info("LaunchUrlActivity launched from history so do not handle launch url")
            return
        }
        intent ?: return
        handleViewIntent(intent, activity)
    }

    private fun handleViewIntent(intent: Intent, activity: Activity) {
        val action = intent.action
        val uri = intent.data
        // A null uri is logged as the text "null" before the activity finishes.
        if (Intent.ACTION_VIEW != (action) || uri == null) {
            handleUnknownDeeplink(activity, uri.toString())
            return
        }
        // The welcome check compares the whole data string exactly and runs before scheme routing,
        // so it takes precedence over https handling. The activity finishes whether or not login
        // is started.
        if (isWelcomeIntent(intent)) {
            val authManager = RuutuApplication.appComponent().pridarelEnv.getAccount()
            if (!authManager.isLoggedIn) {
                AuthActivity.start(activity)
            }
            activity.finish()

        } else if (isAppSchemeUri(uri)) {
            handleAppSchemeUri(uri, activity)
        } else if (isHttpsUri(uri)) {
            handleHttpsUri(uri, activity)
        } else {
            handleUnknownDeeplink(activity, uri.toString())
        }
    }

    private fun handleAppSchemeUri(
        uri: Uri,
        activity: Activity
    ) {
        // For example, an app-scheme URI with host notification-center and no path goes to the
        // notification route, while host video with path /123 gives type "video" and id "123".
        if (uri.pathSegments.size < 1) {
            if (uri.host != null) handleNotificationLaunchUrl(uri.toString(), uri.host, activity)
            else handleUnknownDeeplink(activity, uri.toString())
        } else handleContentLaunchUrl(
            uri.toString(),
            uri.host,
            uri.pathSegments[0],
            activity
        )
    }

    private fun openPage(deeplink: String, page: Int, activity: Activity) {
        // The -1 produced by a failed id parse fails this check and counts as unknown.
        if (page > -1) {
            MainActivity.startWithPage(activity, page)
            activity.finish()
        } else handleUnknownDeeplink(activity, deeplink)
    }

    private fun handleSeriesLaunchUrl(deeplink: String, id: Int, activity: Activity) {
        compositeDisposable.add(
            dynamicGatlingApiRepository.getSeriesById(id).subscribe({
                // Navigation uses the id of the series returned, not the id that was requested.
                MainActivity.startWithSeries(activity, it.id.toString())
                activity.finish()
            }, {
                Log2.error(it, "Error on handleSeriesLaunchUrl: $deeplink")
                handleDeeplinkFailure(activity, deeplink)
            })
        )
    }

    private fun handleNotificationLaunchUrl(deeplink: String, path: String?, activity: Activity) {
        // Only two names are recognised, in any case; the settings one adds OPEN_SETTINGS set to
        // true so the center opens its settings.
        val intent = when (path?.lowercase(Locale.ROOT)) {
            "notification-settings" -> {
                val settingsIntent = Intent(activity, NotificationsCenterActivity::class.java)
                settingsIntent.putExtra("OPEN_SETTINGS", true)
                settingsIntent
            }

            "notification-center" -> Intent(activity, NotificationsCenterActivity::class.java)
            else -> {
                handleUnknownDeeplink(activity, deeplink)
                // Returns here so the unknown path does not also start an activity.
                return
            }
        }
        activity.startActivity(intent)
        activity.finish()
    }

    private fun handleStreamLaunchUrl(deeplink: String, id: Int, activity: Activity) {
        compositeDisposable.add(
            dynamicGatlingApiRepository.getVideoStreamById(id).subscribe({
                activity.startActivity(createPlayableIntent(activity, it))
                activity.finish()
            }, {
                Log2.error(it, "Error on handleStreamLaunchUrl: $deeplink")
                handleDeeplinkFailure(activity, deeplink)
            })
        )
    }

    private fun handleHttpsUri(
        uri: Uri,
        activity: Activity
    ) {
        // A path of /notification-settings has one segment and goes to the notification route.
        // /video/123 gives type "video" and id "123". An empty path is unknown, and segments after
        // the second are ignored.
        if (uri.pathSegments.size < 2) {
            if (uri.pathSegments.size == 1) handleNotificationLaunchUrl(
                uri.toString(),
                uri.pathSegments[0],
                activity
            )
            else handleUnknownDeeplink(activity, uri.toString())
        } else handleContentLaunchUrl(
            uri.toString(),
            uri.pathSegments[0],
            uri.pathSegments[1],
            activity
        )
    }

    private fun handleVideoLaunchUrl(deeplink: String, id: Int, activity: Activity) {
        compositeDisposable.add(
            // Loaded as an episode, as NavigationUseCase does: the videos listing gives no Programme.
            rxSingle<Programme>(Dispatchers.Main) { dynamicGatlingApiRepository.getEpisodeSuspend(id.toString()) }.subscribe({
                activity.startActivity(createPlayableIntent(activity, it))
                activity.finish()
            }, {
                Log2.error(it, "Error on handleVideoLaunchUrl: $deeplink")
                handleDeeplinkFailure(activity, deeplink)
            })
        )
    }

    private fun isAppSchemeUri(uri: Uri): Boolean =
        "x-ruutuapp" == uri.scheme || "x-ruutuapp2" == uri.scheme || "x-ruutuapp3" == uri.scheme

    private fun isWelcomeIntent(intent: Intent): Boolean {
        val intentString = intent.dataString
        return intentString != null && ("https://www.streaming.example/tervetuloa" == intentString || "https://streaming.example/tervetuloa" == intentString)
    }

    private fun isHttpsUri(uri: Uri): Boolean = "https" == uri.scheme

    /**
     * Both failure paths log and finish; only the log level text differs from the unknown case.
     */
    private fun handleDeeplinkFailure(activity: Activity, deeplink: String) {
        Log2.warn("Failed to open deeplink: $deeplink")
        activity.finish()
    }

    private fun handleUnknownDeeplink(activity: Activity, deeplink: String) {
        Log2.warn("Unknown deeplink: $deeplink")
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launchurl)
        handleLaunchIntent(intent)
    }

    override fun onDestroy() {
        // Disposing pending fetches stops their callbacks from starting activities or finishing
        // after destroy.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
