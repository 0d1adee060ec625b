package app.ads

import fk.BaseAnalyticsTracker
import android.content.Context
import app.consent.PreferenceFlagsHolder
import app.logging2.ErrorReporter
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Tasks
import concurrency.BackgroundExecutor

/**
 * Writes the Advertising ID and App Set ID into a tracker's options on background threads.
 */
class DeviceIdentifierUpdater {

    // region synchronization

    /**
     * Schedules an asynchronous task to fetch the Advertising ID and update it in the analytics environment.
     *
     * @param context used to retrieve the Advertising ID.
     */
    private fun scheduleAdIdFetch(context: Context, pridarelEnv: BaseAnalyticsTracker) {
        // AdvertisingIdClient blocks and must not run on the main thread, so the fetch goes to the
        // background executor.
        BackgroundExecutor.instance().execute {
            runAdIdFetch(context, pridarelEnv)
        }
    }

    /**
     * Runs the task to fetch and update the Advertising ID in the analytics environment.
     *
     * @param context used to retrieve the Advertising ID.
     */
    private fun runAdIdFetch(context: Context, pridarelEnv: BaseAnalyticsTracker) {
        val id = fetchAdId(context, pridarelEnv)
        // Written from a background thread. The value is an empty string when the ID is disabled,
        // limited or could not be fetched.
        pridarelEnv.getOptions().sessionId = id
    }

    /**
     * Schedules an asynchronous task to fetch the App Set ID and update it in the analytics environment.
     *
     * @param context used to retrieve the App Set ID.
     */
    private fun scheduleAppSetIdFetch(context: Context, pridarelEnv: BaseAnalyticsTracker) {
        // Tasks.await blocks and may not be called on the main thread, so this also runs on the
        // background executor.
        BackgroundExecutor.instance().execute {
            runAppSetIdFetch(context, pridarelEnv)
        }
    }

    /**
     * Runs the task to fetch and update the App Set ID in the analytics environment.
     *
     * @param context used to retrieve the App Set ID.
     */
    private fun runAppSetIdFetch(context: Context, pridarelEnv: BaseAnalyticsTracker) {
        val id = fetchAppSetId(context)
        pridarelEnv.getOptions().eventId = id
    }

    // endregion

    // region identity

    /**
     * Fetches the Advertising ID if enabled in the analytics options and no exception occurs.
     *
     * @param context used to retrieve the Advertising ID.
     * @return Advertising ID as a String if enabled and successfully retrieved, otherwise empty string.
     */
    private fun fetchAdId(context: Context, pridarelEnv: BaseAnalyticsTracker): String {
        // When hasAdTracking is false, Play Services is never contacted and the result is an empty
        // string.
        return if (pridarelEnv.getOptions().hasAdTracking) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // When the user limits ad tracking, an empty string is stored instead of the real
                // ID.
                if (info.isLimitAdTrackingEnabled) "" else info.id.orEmpty()
            } catch (ex: Throwable) {
                ErrorReporter.info("Failed to fetch android ID", ex)
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Fetches the App Set ID using the Play Services API.
     *
     * @param context used to retrieve the App Set ID.
     * @return App Set ID as a String.
     */
    private fun fetchAppSetId(context: Context): String {
        return try {
            val client = AppSet.getClient(context)
            val task = client.appSetIdInfo
            // Blocks the executor thread until Play Services answers.
            val info = Tasks.await(task)
            info.id
        } catch (ex: Throwable) {
            ErrorReporter.info("Failed to fetch app set ID", ex)
            ""
        }
    }

    /**
     * Updates the consent status and synchronizes the Advertising ID and App Set ID in the analytics environment.
     *
     * @param context used to manage ad ID synchronization.
     * @param consentGranted consent status for ad ID collection.
     * @param env default analytics environment to update.
     */
    private fun updateIdentifiers(
        context: Context,
        consentGranted: Boolean,
        env: BaseAnalyticsTracker
    ) {
        // Consent is written synchronously before either fetch is queued. The two fetches then run
        // independently and may finish in either order.
        env.getOptions().hasAdTracking = consentGranted
        scheduleAdIdFetch(context, env)
        scheduleAppSetIdFetch(context, env)
    }

    /**
     * Refreshes ad and app set IDs based on the current consent status.
     *
     * @param context used to check consent and manage ad ID synchronization.
     */
    fun refreshIdentifiers(context: Context, pridarelEnv: BaseAnalyticsTracker) {
        // Consent is read fresh on every call, so calling again after a consent change refreshes
        // both IDs.
        val consentGranted = PreferenceFlagsHolder.isPurpose1Consented(context)
        updateIdentifiers(context, consentGranted, pridarelEnv)
    }

    // endregion

}
