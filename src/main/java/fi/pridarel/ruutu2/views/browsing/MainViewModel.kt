/*
 * Main-screen view model that marks campaign alerts as read and throttles refreshes of
 * quick-search suggestions. The throttle keeps one timestamp in a private SharedPreferences file,
 * and that value is the earliest time the next refresh may run. refreshSuggestions reads it on the
 * caller's thread, then runs the refresh and rewrites the timestamp on ioDispatcher inside
 * viewModelScope, so the work is cancelled when the view model is cleared.
 */
package fi.pridarel.ruutu2.views.browsing

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.repository.searchsuggestion.QuickSearchUseCases
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import analytics.AnalyticsSource
import org.joda.time.DateTime
import timber.log.Timber

class MainViewModel (
    private val tntRepository: DeviceRegistration,
    private val quickSearchUsecases: QuickSearchUseCases,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    fun showCampaignAlert(campaignId: String) {
        // Marks only this one campaign as read, with an analytics context tagged with the ALERT
        // source.
        tntRepository.pushNotifications.markAsRead(listOf(campaignId), tntRepository.createAnalyticsContext(AnalyticsSource.ALERT))
    }

    private fun getLastRefreshTimestamp(context: Context): Long {
        val settings = context.getSharedPreferences("pridarel-ruutu-suggestion-refresh", Context.MODE_PRIVATE)
        // Defaults to 0 when nothing is stored, so the first call always refreshes.
        return settings.getLong("SuggestionRefreshTimestamp", 0)
    }

    private fun scheduleRefreshInOneDay(context: Context) {
        val settings = context.getSharedPreferences("pridarel-ruutu-suggestion-refresh", Context.MODE_PRIVATE)
        settings.edit().putLong("SuggestionRefreshTimestamp", DateTime.now().plusDays(1).millis).apply()
    }

    private fun scheduleRefreshInTwelveHours(context: Context) {
        val settings = context.getSharedPreferences("pridarel-ruutu-suggestion-refresh", Context.MODE_PRIVATE)
        settings.edit().putLong("SuggestionRefreshTimestamp", DateTime.now().plusHours(12).millis).apply()
    }

    fun refreshSuggestions(context: Context) {
        // Example: a success at 10:00 stores 22:00, so a call at 15:00 (or at exactly 22:00)
        // returns here, and a call after 22:00 refreshes again.
        if (getLastRefreshTimestamp(context) >= DateTime.now().millis) {
            return
        }

        // On success the next refresh is scheduled sooner than after a failure
        viewModelScope.launch(ioDispatcher) {
            try {
                quickSearchUsecases.refreshSuggestions(context)
                scheduleRefreshInTwelveHours(context)
            } catch (ex: Throwable) {
                scheduleRefreshInOneDay(context)
                Timber.e(ex, " Failed to refresh suggestions")
            }
        }
    }
}
