/*
 * Translates grid and promo-carousel clicks and views into analytics events for one screen
 * category. A click runs two independent passes, one keyed on the event subtype and one on its
 * content type, so a single click can log several events. Views are checked against an in-memory
 * list, held by this instance, of views already reported.
 */
package analytics2

import app.analytics.Analytics
import app.analytics.AnalyticsEvent.ALL_SERIES_OPEN_CLICK
import app.analytics.AnalyticsEvent.CHANNEL_OPEN_CLICK
import app.analytics.AnalyticsEvent.CLIP_OPEN_CLICK
import app.analytics.AnalyticsEvent.EPISODE_OPEN_CLICK
import app.analytics.AnalyticsEvent.FAVORITES_OPEN_CLICK
import app.analytics.AnalyticsEvent.PROMOCAROUSEL_CLICK
import app.analytics.AnalyticsEvent.PROMOCAROUSEL_VIEW
import app.analytics.AnalyticsEvent.RESUME_WATCHING_CLICK
import app.analytics.AnalyticsEvent.STREAM_OPEN_CLICK
import app.analytics.ParamKey.CONTENT_TITLE
import app.analytics.ParamKey.GRID_TITLE
import app.analytics.ParamKey.SURF_RECID

class EventTracker(private val category: String) : AnalyticsListener {

    // View events already reported; each one is sent only once.
    private val events = mutableListOf<AnalyticsListener.ViewEvent>()

    /**
     * Uses data class equality, so a grid view with the same title but a different surf id counts
     * as new.
     */
    private fun AnalyticsListener.ViewEvent.isNotYetTracked() = events.none { this == it }

    /**
     * Only the five listed content types produce an event; a null or any other type returns
     * without logging. Promo clicks also pass through here, using their item type.
     */
    private fun sendContentOpen(event: AnalyticsListener.ClickEvent) {
        val type = when (event.contentType) {
            "video_stream" -> STREAM_OPEN_CLICK
            "video_clip" -> CLIP_OPEN_CLICK
            "video_episode" -> EPISODE_OPEN_CLICK
            "series" -> ALL_SERIES_OPEN_CLICK
            "broadcast" -> CHANNEL_OPEN_CLICK
            else -> return
        }
        val payload = mutableMapOf(CONTENT_TITLE to (event.label ?: ""))
        event.surfId?.let {
            payload[SURF_RECID] = it
        }
        Analytics.logEventWithPayload(type, payload)
    }

    private fun sendClickEvent(event: AnalyticsListener.ClickEvent) {
        when (event) {
            is AnalyticsListener.ClickEvent.Grid -> {
                // If this category has no click event, nothing is logged for the grid click,
                // including the resume-watching or favorites event further down.
                val action = Analytics.getClickEventForCategory(category) ?: return
                val params = mutableMapOf(GRID_TITLE to event.action)
                params[CONTENT_TITLE] = event.label ?: ""
                event.surfId?.let {
                    params[SURF_RECID] = it
                }

                Analytics.logEventWithPayload(action, params)

                // Container labels are compared as exact literals. Any other label ends the grid
                // branch after the category event.
                val (eventName, contentTitle) = when (event.containerLabel) {
                    "Jatka katsomista" -> RESUME_WATCHING_CLICK to (event.label ?: "")
                    "Oma lista" -> FAVORITES_OPEN_CLICK to (event.label ?: "")
                    else -> return
                }
                Analytics.logEventWithPayload(
                    eventName,
                    mapOf(CONTENT_TITLE to contentTitle),
                )
            }

            is AnalyticsListener.ClickEvent.Promo -> {
                val payload = mutableMapOf(CONTENT_TITLE to (event.label ?: ""))
                event.surfId?.let {
                    payload[SURF_RECID] = it
                }
                Analytics.logEventWithPayload(PROMOCAROUSEL_CLICK, payload)
            }
        }
    }

    /**
     * Take a grid click with container label Oma lista and content type series, in a category that
     * has a click event. It logs the category event, FAVORITES_OPEN_CLICK and
     * ALL_SERIES_OPEN_CLICK.
     */
    override fun trackClick(event: AnalyticsListener.ClickEvent) {
        sendClickEvent(event)
        sendContentOpen(event)
    }

    override fun trackView(event: AnalyticsListener.ViewEvent) {
        if (event.isNotYetTracked().not()) return

        when (event) {
            is AnalyticsListener.ViewEvent.Grid -> {
                // Returning here skips events.add, so an unlogged grid view is not recorded and a
                // later identical view is tried again.
                val action = Analytics.getViewEventForCategory(category) ?: return
                val params = mutableMapOf(GRID_TITLE to event.action)
                event.surfId?.let {
                    params[SURF_RECID] = it
                }
                Analytics.logEventWithPayload(action, params)
            }

            is AnalyticsListener.ViewEvent.Promo -> {
                val params = mutableMapOf(CONTENT_TITLE to (event.label ?: ""))
                event.surfId?.let {
                    params[SURF_RECID] = it
                }
                Analytics.logEventWithPayload(PROMOCAROUSEL_VIEW, params)
            }
        }
        // Reached only after logging, so the list holds exactly the views that were sent.
        events.add(event)
    }

}
