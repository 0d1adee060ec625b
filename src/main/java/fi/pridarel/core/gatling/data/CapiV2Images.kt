/*
 * Holds square and thumbnail image maps, either of which may be absent.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class CapiV2Images(
  val square: Map<String, String>?,

  val thumbnail: Map<String, String>?
)
