/*
 * Generic list response paired with its Meta; empty() builds the failure sentinel.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep

@Keep
data class OpalResponse<T>(val data: List<T>,
                           val meta: Meta) {

  /**
   * True only for empty data with both counts at -1.
   */
  fun isFailed() = data.isEmpty() && meta.count == -1 && meta.total == -1

  companion object {

    fun <T> empty(): OpalResponse<T> = OpalResponse(emptyList(), Meta(-1, -1))
  }

}
