/*
 * Pairs a list of items with a Meta and marks a failed load with empty data and -1 counts.
 */
package fi.telbetra.network.opal.domain

class OpalResponse<T>(
    val data: List<T>,
    val meta: Meta
) {
    /**
     * True only for the shape made by getLoadFailed, so an empty result with real counts still
     * counts as loaded.
     */
    val isFailed: Boolean
        get() = data.isEmpty() && meta.count == -1 && meta.total == -1

    companion object {
        fun <T> getLoadFailed(): OpalResponse<T> {
            return OpalResponse<T>(data = emptyList<T>(), meta = Meta(-1, -1))
        }
    }
}
