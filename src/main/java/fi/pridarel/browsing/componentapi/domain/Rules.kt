/*
 * Holds an optional favorite flag plus start and end strings, read from JSON by Gson.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rules(
  @SerializedName("is_favorite") val isFavorite: Boolean?,
  val start: String?,
  val end: String?
)
