/*
 * Builds a label from parts read under label_parts, with optional text, and the parts default to
 * an empty list.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CapiV2Label(
    @SerializedName("label_parts") val labelParts: List<LabelPart> = emptyList(),
    val text: String? = null,
)
