/*
 * Response body that wraps one MenuItems value; @Keep protects it from the shrinker.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class MenuResponse(
    val menu_items: MenuItems
)
