package fi.pridarel.ruutu2.domain.mapping

import fi.pridarel.browsing.componentapi.domain.Rights

internal class StartDescComparator<T: Rights> : Comparator<T> {
    // Arguments swapped so the latest start comes first.
    override fun compare(p0: T, p1: T): Int {
        // Because compareValues ranks null lowest, a null start sorts last here.
        return compareValues(p1.start, p0.start)
    }
}
