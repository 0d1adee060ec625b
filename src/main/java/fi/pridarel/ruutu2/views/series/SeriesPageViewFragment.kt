/*
 * Builds the query parameters for a series page from two held integers, a series id and a season,
 * and adjusts the page's view once it is created. createItemsObservable combines the latest values
 * of both holders and maps each pair through toQueryMap, so a new value set through
 * getSeriesSubject or getSeasonSubject produces a new parameter map. Both holders start at 0, and
 * toQueryMap turns the starting pair (0, 0) into an empty map.
 */
package fi.pridarel.ruutu2.views.series

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import reactive.CurrentValue as ValueHolder
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.pageview.PageViewFragment
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import dimensions.DimensionUtils

class SeriesPageViewFragment : PageViewFragment() {

    private val seriesIdSubject: ValueHolder<Int> = ValueHolder.of(0)
    private val seasonSubject: ValueHolder<Int> = ValueHolder.of(0)

    /**
     * Series keys are added only for a positive id, but the season key is added for any nonzero
     * value, negatives included. For example, (12, 3) gives {series_id=12, series=12,
     * selected_season=3} and (0, 3) gives {selected_season=3}.
     */
    private fun toQueryMap(seriesAndSeason: Pair<Int, Int>): Map<String, String> {
        val (series, season) = seriesAndSeason
        val seriesMap = if (series > 0) {
            mapOf("series_id" to series.toString(), "series" to series.toString())
        } else {
            emptyMap()
        }
        val seasonMap = if (season != 0) {
            mapOf("selected_season" to season.toString())
        } else {
            emptyMap()
        }
        // The two maps never share a key, so the plus simply joins them.
        return seriesMap + seasonMap
    }

    override fun createItemsObservable(): Observable<Map<String, String>> {
        // combineLatest waits until both holders have emitted, then emits a pair again whenever
        // either one changes.
        return Observables.combineLatest(
            seriesIdSubject.asObservable(),
            seasonSubject.asObservable())
            .map(this::toQueryMap)
    }

    /**
     * Values set on the returned holder flow straight into the stream built by
     * createItemsObservable.
     */
    fun getSeasonSubject(): ValueHolder<Int> {
        return seasonSubject
    }

    fun getSeriesSubject(): ValueHolder<Int>  {
        return seriesIdSubject
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View.setOnScrollChangeListener is available from API 23
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            view.findViewById<RecyclerView>(R.id.content_recycler_view)
                .setOnScrollChangeListener { y, x, s, oY, oX ->
                    onScrollChanged(y, x, s, oY, oX)
                }
        }

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is turned off for this page.
        swipeRefreshLayout.isEnabled = false
        val progressBar = view.findViewById<ProgressBar>(R.id.splash_spinner)
        // The same 40 dp value, converted to pixels, is used for the spinner's width, its height
        // and its top margin.
        val width = DimensionUtils.toPx(40.0f, view.context)
        val height = DimensionUtils.toPx(40.0f, view.context)
        // FrameLayout params take effect as intended only while the spinner's parent is a
        // FrameLayout.
        val params = FrameLayout.LayoutParams(width, height)

        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        params.setMargins(0, DimensionUtils.toPx(40.0f, view.context), 0, 0)
        progressBar.layoutParams = params
    }

    private fun onScrollChanged(y: View, x: Int, s: Int, oY: Int, oX: Int) {
    }
}
