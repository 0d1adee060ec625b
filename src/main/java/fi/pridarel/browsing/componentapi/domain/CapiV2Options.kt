/*
 * Gson-mapped component display options; absent JSON keys leave the nullable fields null, while
 * style defaults to an empty string.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class CapiV2Options(
    val style: String = "",
    @JsonName("more_link") val moreLink: CapiV2MoreLink? = null,
    @JsonName("auto_load_more") val autoloadMore: Boolean? = null,
    val limit: Int? = null,
    val active: Boolean? = null
)
