/*
 * Pairs the items loaded so far with their expected total count.
 */
package paging

data class ItemState<T>(val items: List<T>, val max: Int)
