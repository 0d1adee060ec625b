package fi.pridarel.ruutu2.views.browsing

import nav.BaseEvent
import nav.OpenLinkEvent

/**
 * Opens the link of the event through the browsing view model, if the event has one.
 */
private class OpenLinkAction(
    private val event: BaseEvent,
    private val activity: RuutuActivity
) : () -> Unit {

    /**
     * The event must be an OpenLinkEvent; any other type throws ClassCastException here.
     */
    override operator fun invoke() {
        (event as OpenLinkEvent)
            .link?.let { url ->
                activity.browsingViewModel.openLink(url)
            }
    }
}
