/*
 * Target defaults to CapiItemType.NONE with an empty string, and params is read through
 * NullAsEmptyStringDeserializer instead of the default handling.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter

@Keep
data class CapiV2Link(
    val href: String? = null,
    val label: String? = null,
    val action: String? = null,
    val target: CapiV2Target = CapiV2Target(CapiItemType.NONE, ""),
    @JsonAdapter(NullAsEmptyStringDeserializer::class)
    val params: Map<String, String?>? = null,
)
