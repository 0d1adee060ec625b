/*
 * Payload of a component: its items, hit count, query, response context and any error, with empty
 * defaults.
 */
package fi.telbetra.network.capi

import com.google.gson.annotations.SerializedName as JsonName

class CapiV2Content(
    @JsonName("default_item_style")
    val defaultItemStyle: String = "",
    val hits: Int? = null,
    val items: List<CapiV2ContentClass> = listOf(),
    val query: Query = Query(),
    val responseContext: List<CapiResponseContextItem>? = null,
    val error: CapiV2Error? = null
) {
}
