/*
 * Maps tab content to a grid item, handing it to the grid builder without casting.
 */
package fi.pridarel.ruutu2.domain.mapping

import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import app.ui.viewholder.ListItem

suspend fun ComponentMapper.mapTabItem(content: CapiV2ContentClass): ListItem {
    return buildGridItem(content)
}
