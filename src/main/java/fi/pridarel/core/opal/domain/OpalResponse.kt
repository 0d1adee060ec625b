/*
 * Wraps a list of results with its meta counts, and marks failure as an empty list with both
 * counts set to -1.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

@Keep
data class OpalResponse<T>(
    val data: List<T>,
    val meta: Meta
) {
    companion object {
        fun <T> failed(): OpalResponse<T> {
            return OpalResponse(emptyList(), Meta(-1, -1))
        }
    }

    /**
     * An empty response counts as failed only when count and total are both -1, as failed() sets
     * them.
     */
    fun isFailed(): Boolean {
        return data.isEmpty() && meta.count == -1 && meta.total == -1
    }
}
