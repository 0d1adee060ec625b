package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default; link and placeholder default to null.
 */
@Keep
data class CapiV2Component(
    val content: CapiV2Content = CapiV2Content(),
    override val id: String = "",
    val label: CapiV2Label? = null,
    @c_2("options") val capiV2Options: CapiV2Options = CapiV2Options(),
    @c_2("source_item_type") override val sourceItemType: String = "",
    val switches: List<CapiV2SwitchItem> = emptyList(),
    override val type: String = "",
    val uuid: String = "",
    val link: CapiV2Link? = null,
    val placeholder: CapiV2Placeholder? = null
) : CapiV2ContentClass()
