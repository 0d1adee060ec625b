/*
 * Combines boolean streams with and, or and not, recomputing from the latest value of each source.
 */
package reactive

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Logic over boolean observables, on the latest value of each source.
 */
object BooleanObservables {
    /**
     * Emits nothing until every source has emitted once; after that, each new value from any
     * source yields true only while all latest values are true.
     */
    fun and(vararg sources: Observable<Boolean>): Observable<Boolean> =
        Observable.combineLatest(sources.asList(), Function<Array<Any>, Boolean> { values -> values.all { it == true } })

    fun or(vararg sources: Observable<Boolean>): Observable<Boolean> =
        Observable.combineLatest(sources.asList(), Function<Array<Any>, Boolean> { values -> values.any { it == true } })

    fun not(source: Observable<Boolean>): Observable<Boolean> = source.map { !it }
}
