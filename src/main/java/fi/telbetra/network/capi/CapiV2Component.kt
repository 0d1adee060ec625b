/*
 * One component of a CAPI v2 response, holding its content, label, options, switches, link and
 * placeholder; Gson reads options and source_item_type into renamed fields.
 */
package fi.telbetra.network.capi

import com.google.gson.annotations.SerializedName as JsonName

class CapiV2Component(
    val content: CapiV2Content = CapiV2Content(),
    override val id: String = "",
    val label: CapiV2Label?,
    @JsonName("options")
    val capiV2Options: CapiV2Options?,
    @JsonName("source_item_type")
    override val sourceItemType: String = "",
    val switches: List<CapiV2SwitchItem>?,
    override val type: String = "",
    val uuid: String = "",
    val link: CapiV2Link?,
    val placeholder: CapiV2Placeholder?
) : CapiV2ContentClass() {
}
