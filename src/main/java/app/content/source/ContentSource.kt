/*
 * Bundles four dependencies behind one interface: a media repository, an API repository, an
 * analytics tracker and a current PlayerStateStore value.
 */
package app.content.source

import app.content.model.MediaRepository
import fk.BaseAnalyticsTracker
import fi.pridarel.core.opal.api.OpalApiRepository
import player.PlayerStateStore
import reactive.CurrentValue

interface ContentSource {
    val content: MediaRepository
    val session: OpalApiRepository
    val ads: BaseAnalyticsTracker
    val items: CurrentValue<PlayerStateStore>
}
