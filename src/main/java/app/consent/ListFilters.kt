package app.consent

/** The items of a list that match a predicate, in order. */
object ListFilters {
    fun <T> filter(list: List<T>, predicate: (T) -> Boolean): List<T> = list.filter(predicate)
}
