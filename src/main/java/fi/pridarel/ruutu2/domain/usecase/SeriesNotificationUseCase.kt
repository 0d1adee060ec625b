/*
 * Turns a series' new-episode notification toggle into a preference update and reports the outcome
 * as a SetNotificationResult. The checks run in a fixed order: account-level notifications being
 * off gives Disabled, then comes the permission gate, and only then the preference write. Enabling
 * also logs an analytics event.
 */
package fi.pridarel.ruutu2.domain.usecase

import fk.BaseAnalyticsTracker
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import timber.log.Timber
import analytics.AnalyticsSource
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey

class SeriesNotificationUseCase(
    private val pridarelEnv: BaseAnalyticsTracker,
    private val tntRepository: DeviceRegistration
) {
    fun setEpisodeNotifications(
        contentId: String,
        enabled: Boolean,
        checkPermissions: Boolean
    ): SetNotificationResult {
        if (!pridarelEnv.getAccount().isNotificationsEnabled) {
            return SetNotificationResult.Disabled
        }
        // API level 33 and newer need the runtime notification permission before enabling
        if (pridarelEnv.getOptions().sdkVersion >= 33 && enabled && checkPermissions) {
            // After this result, repeating the same call with checkPermissions false skips the
            // gate and performs the update.
            return SetNotificationResult.PermissionRequired
        }

        return try {
            // The preference key is "new_episodes:" plus the content id, so content "123" writes
            // "new_episodes:123".
            tntRepository.preferencesManager.updatePreference(
                "new_episodes:$contentId",
                enabled,
                tntRepository.createAnalyticsContext(AnalyticsSource.IN_APP_SERIES_PAGE)
            )

            // Disabling logs no event.
            if (enabled) {
                Analytics.logEventWithPayload(
                    AnalyticsEvent.NOTIFICATION_NEWEPISODE_ADD,
                    mapOf(ParamKey.CONTENT_TITLE to "SERIES_ID:$contentId")
                )
            }
            // wasEnabled echoes the requested state.
            SetNotificationResult.Success(wasEnabled = enabled)
        } catch (t: Throwable) {
            Timber.e(t,"Failed setting notifications for content id: $contentId, to $enabled.")
            SetNotificationResult.Failed
        }
    }

    sealed class SetNotificationResult {
        data class Success(val wasEnabled: Boolean) : SetNotificationResult()

        object Disabled : SetNotificationResult()

        object PermissionRequired : SetNotificationResult()

        object Failed : SetNotificationResult()
    }
}
