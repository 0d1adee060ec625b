/*
 * Turns one sports guide entry into a list item; content that is not a CapiV2Item fails the cast
 * with ClassCastException.
 */
package fi.pridarel.ruutu2.domain.mapping

import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import app.ui.viewholder.ListItem

suspend fun ComponentMapper.mapSportsGuideItem(content: CapiV2ContentClass): ListItem {
    val item = content as CapiV2Item

    return buildItemByType(item, 8)
}
