/*
 * Carries one sorting-switch value, which Gson reads from the switch_sorting key.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class CapiV2Params(@JsonName("switch_sorting") val switchSorting: Int)
