/*
 * Holds an item style, an optional hit count, nested items, a query and optional context.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so CapiV2Content() builds an empty instance.
 */
@Keep
data class CapiV2Content(
    @c_2("default_item_style") val defaultItemStyle: String = "",
    val hits: Int? = null,
    val items: List<CapiV2ContentClass> = emptyList(),
    val query: Query = Query(),
    val responseContext: List<CapiResponseContextItem>? = null
)
