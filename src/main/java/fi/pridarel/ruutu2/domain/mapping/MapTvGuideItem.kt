/*
 * Turns one TV guide entry into a default card with an empty string argument; content that is not
 * a CapiV2Item throws ClassCastException.
 */
package fi.pridarel.ruutu2.domain.mapping

import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import app.ui.viewholder.ListItem

suspend fun ComponentMapper.mapTvGuideItem(content: CapiV2ContentClass): ListItem {
    val item = content as CapiV2Item

    return buildDefaultCard(item, "")
}
