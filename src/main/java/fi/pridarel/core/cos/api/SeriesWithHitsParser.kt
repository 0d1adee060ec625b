/*
 * Wraps Series.parsePagedSeriesJson as a function returning series paired with an Int.
 */
package fi.pridarel.core.cos.api

import app.guide.Series

internal object SeriesWithHitsParser : Function1<String, Pair<List<Series>, Int>> {
    override fun invoke(it: String): Pair<List<Series>, Int> = Series.parsePagedSeriesJson(it)
}
