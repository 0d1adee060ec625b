/*
 * Groups string-keyed image maps and an optional preview; snake_case JSON keys map through
 * SerializedName.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Media(
    @SerializedName("bg_images")
    val bgImages: Map<String, String>?,
    val images: Map<String, String>?,
    @SerializedName("square_images")
    val squareImages: Map<String, String>?,
    val preview: Preview?,
)
