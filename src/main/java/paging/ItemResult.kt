/*
 * Holds one snapshot of items and whether more items remain.
 */
package paging

data class ItemResult<out T>(val items: List<T>, val hasMore: Boolean)
