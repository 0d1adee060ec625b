/*
 * Orders Rights by end ascending; compareValues puts a null end first.
 */
package fi.pridarel.ruutu2.domain.mapping

import fi.pridarel.browsing.componentapi.domain.Rights

internal class EndComparator<T: Rights> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues(p0.end, p1.end)
    }
}
