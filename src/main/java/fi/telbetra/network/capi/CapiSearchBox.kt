/*
 * Search box content item carrying only the shared identifying fields.
 */
package fi.telbetra.network.capi

class CapiSearchBox(
    override val id: String = "",
    override val type: String,
    override val sourceItemType: String = ""
) : CapiV2ContentClass() {
}
