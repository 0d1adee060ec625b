/*
 * Builds the rows of the notification settings screen and sends preference toggles back through
 * the device registration's preferences manager. observeItems starts a preferences fetch and
 * combines the preference state with whether system notifications are enabled. It maps loading and
 * unavailable states to single placeholder rows. For loaded preferences, it fetches series details
 * in pages and hands everything to buildPreferenceItems. updatePreference is the write path, and
 * it tags each change with an in-app settings analytics source.
 */
package fi.pridarel.ruutu2.views.notifications

import fk.BaseAnalyticsTracker
import analytics.AnalyticsSource
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.browsing.carousel.TextDisplayViewHolderData
import config.Url as ApiRequest
import app.guide.Series
import app.ui.viewholder.ListItem
import app.viewdata.AlertMessageViewHolderData
import app.viewdata.ContentPreferenceRowViewHolderData
import app.viewdata.GlobalPreferenceRowViewHolderData
import app.viewdata.PreferenceGroupTitleViewHolderData
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.PreferencesState
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlow
import paging.ItemState
import paging.UrlPager
import java.util.UUID
import ui.LoadingViewHolderData
import ui.UnavailableViewHolderData
import org.apache.commons.lang3.StringUtils

class NotificationsSettingsBrowsingViewModel(
    private val tntRepository: DeviceRegistration,
    private val pridarelEnv: BaseAnalyticsTracker,
    private val dynamicGatlingApiRepository: DynamicGatlingApiRepository
) : ViewModel() {

    /**
     * Each call starts a new fetch and returns a new StateFlow, which begins as an empty list
     * until the first state arrives.
     */
    fun observeItems(notificationManager: NotificationManagerCompat): Flow<List<ListItem>> {

        // Triggered before observing, so the observed stream can move from Loading to a loaded or
        // unavailable state.
        tntRepository.preferencesManager.fetchPreferences()

        val preferences = tntRepository.preferencesManager.observePreferences()
        // Read only once per observeItems call, so a change in system settings is seen only when
        // the flow is rebuilt.
        val notificationsAllowed = Observable.just(areNotificationsEnabled(notificationManager))

        // switchMap drops the series fetch for an older preferences state as soon as a new one
        // arrives.
        return Observables.combineLatest(preferences, notificationsAllowed).switchMap { (state, gotNotifications) ->
            when (state) {
                is PreferencesState.Loading -> {
                    Observable.just(listOf(LoadingViewHolderData()))
                }
                is PreferencesState.Unavailable -> {
                    Observable.just(listOf(UnavailableViewHolderData()))
                }
                is PreferencesState.PreferencesLoaded -> {
                    // A key such as "new_episodes:123" becomes "123"; keys with any other prefix
                    // are left out of the series lookup.
                    val seriesIds = state.item.content_preferences.map {
                        it.preference.key
                    }.filter {
                        // Only add series that can be fetched from backend
                        it.startsWith("new_episodes:")
                    }.map {
                        it.substringAfter(':')
                    }

                    // The ids are requested at most 20 per pager, so 45 ids give three requests of
                    // 20, 20 and 5, each joined with commas into series_id.
                    val paginatedUrls = seriesIds.chunked(20).map {
                        UrlPager(
                            ApiRequest(
                                pridarelEnv.getBackendProfile().dynamicGatlingApiUrl + "series/2/",
                                hashMapOf(
                                    "series_id" to StringUtils.join(it, ",")
                                )
                            ),
                            Observable.just(emptyMap()),
                            Observable.just(emptyMap()),
                            { url: String ->
                                dynamicGatlingApiRepository.getSeriesWithHits(url)
                                    .map { ItemState(it.first, it.second) }
                            },
                            20,
                            UrlPager.ParamStyle.COS,
                            true
                        ).loadedItems2.map { it.items }
                    }
                    // toList emits only after every chunk's stream completes, and flatMap merges
                    // the chunks, so the combined series order can vary.
                    Observable
                        .fromIterable(paginatedUrls)
                        .flatMap {
                            it
                        }
                        .toList()
                        .toObservable()
                        .map {
                            // Turns the per-chunk lists into one series list for matching by id.
                            it.flatten()
                        }
                        .map { buildPreferenceItems(state, gotNotifications, it) }
                }
            }
        }.asFlow().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())
    }

    private fun buildPreferenceItems(
        preferences: PreferencesState,
        areNotificationsEnabled: Boolean,
        series: List<Series>
    ): List<ListItem> {

        // This cast holds only because the method is called from the PreferencesLoaded branch.
        val preferencesLoaded = preferences as PreferencesState.PreferencesLoaded

        val globalPreferences = preferencesLoaded.item.global_preferences.map {
            GlobalPreferenceRowViewHolderData(
                title = it.preference.meta.title ?: "",
                active = it.subscription.subscribed,
                description = it.preference.meta.description ?: "",
                preferenceKey = it.preference.key
            )
        }

        // The empty-state text row is chosen from the unfiltered content preferences, so it
        // appears only when there are none at all.
        val contentPreferences = if (preferencesLoaded.item.content_preferences.isEmpty()) {
            listOf<ListItem>(
                TextDisplayViewHolderData(
                    UUID.randomUUID().toString(),
                    "Et ole tilannut sarjakohtaisia ilmoituksia.",
                    ""
                )
            )
        } else {
            // Every content preference gets a row, including ones whose key prefix was not
            // fetched; those rows have a blank title, no images and a null link.
            preferencesLoaded.item.content_preferences.map { preference ->
                val seriesId = preference.preference.key.substringAfter(':')
                // Matches on the id's string form against the text after the first colon, such as
                // 123 against "new_episodes:123".
                val series = series.find {
                    it.id.toString() == seriesId
                }

                ContentPreferenceRowViewHolderData(
                    title = series?.title ?: "",
                    images = series?.images ?: emptyMap(),
                    preferenceKey = preference.preference.key,
                    linkSeriesId = series?.id
                )
            }
        }

        // Order is a title row, the global rows, a second title row, then the series rows.
        var items = listOf<ListItem>(
            PreferenceGroupTitleViewHolderData(
                title = "Yleiset ilmoitukset"
            )
        ) + globalPreferences + listOf<ListItem>(
            PreferenceGroupTitleViewHolderData(
                title = "Sarjat joista saat ilmoituksia"
            )
        ) + contentPreferences
        // The alert row goes first, above both groups, whenever system notifications are off.
        if (areNotificationsEnabled.not()) {
            items = listOf<ListItem>(AlertMessageViewHolderData()) + items
        }
        return items
    }

    /**
     * Only sends the change. The list updates when the observed preferences stream emits again.
     */
    fun updatePreference(preferenceKey: String, enabled: Boolean) {
        tntRepository.preferencesManager.updatePreference(
            preferenceKey,
            enabled,
            tntRepository.createAnalyticsContext(AnalyticsSource.IN_APP_NOTIFICATION_SETTINGS)
        )
    }
}
