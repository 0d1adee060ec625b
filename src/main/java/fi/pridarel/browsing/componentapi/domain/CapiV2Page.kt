package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field has a default; the JSON key metadata fills capiV2Metadata.
 */
@Keep
data class CapiV2Page(
    val components: List<CapiV2Component> = emptyList(),
    val heading: CapiV2Heading = CapiV2Heading(),
    val id: String = "",
    @JsonName("metadata") val capiV2Metadata: CapiV2Metadata = CapiV2Metadata()
)
