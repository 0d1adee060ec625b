/*
 * Wraps Series.parseSeriesJson as a function value passed to getListingV22.
 */
package fi.pridarel.core.cos.api

import app.guide.Series

internal object SeriesListParser : Function1<String, List<Series>> {
    override fun invoke(it: String): List<Series> = Series.parseSeriesJson(it)
}
