/*
 * Runs search on phones and forwards TV launches elsewhere. On a TV device it reads a numeric
 * series id from the launch intent's data URI, opens the TV series details screen and finishes,
 * falling back to the TV main screen when the id is not a number. Otherwise it builds a SearchView
 * in the options menu whose text is pushed into SearchFragment's view model. An id from a
 * suggestion intent or a tapped result card is looked up first as a series and, on failure, as a
 * movie; whichever loads opens MainActivity. The typed query is saved with the instance state and
 * put back into the SearchView when the menu is built.
 */
package fi.pridarel.ruutu2.views.search

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thirdpresence.ruutu.R
import extensions.showMessage
import logging.ErrorLog
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavTarget
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import kotlinx.coroutines.launch
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import config.ConfigStore
import app.guide.Series
import app.video.VideoItem2 as Movie
import app.analytics.Analytics as AnalyticsHelper

class SearchActivity : BaseSearchActivity() {

    private var searchView: SearchView? = null
    /**
     * Null until state is restored; it becomes an empty string when the saved bundle has no query
     * key.
     */
    private var savedQuery: String? = null

    /**
     * Assigned only on the non-TV path of onCreate, so loadSeries and loadMovie must not run
     * before that.
     */
    lateinit var dynamicGatlingApiRepository: DynamicGatlingApiRepository

    private val navViewModel by viewModels<NavViewModel>()

    private fun openTvSeriesDetails() {

        try {
            // A data URI ending in "/1234" gives 1234. A missing URI or path segment throws from
            // !!, which the catch below does not handle.
            val seriesId = intent.data!!.lastPathSegment!!.toInt(10)

            val intent = Intent(this, TvSeriesDetailsActivity::class.java)
            intent.putExtra("fi.pridarel.ruutu.series_item_id", seriesId)
            startActivity(intent)
        } catch (e: NumberFormatException) {
            ErrorLog.report("error opening TvSeriesDetailsActivity from search", e)
            startActivity(Intent(this, TvMainActivity::class.java))
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // TV handled as a separate activity
        if (ConfigStore.Device(this).isTv()) {
            openTvSeriesDetails()
            // Finishing right after starting the target keeps this search screen out of the back
            // stack on TV.
            finish()
            return
        }

        setupTransparentActivityInStb()
        dynamicGatlingApiRepository = RuutuApplication.getEnv().dynamicGatlingApiRepository
        setContentView(R.layout.activity_search)
        disableQuicksearch()
        // A tapped result card (SearchFragment) opens its id as a suggestion does: series first, then movie.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Only ContentTarget events are handled, and only while resumed; the id is parsed
                // as a base-10 Int and goes through the same series-then-movie lookup as
                // suggestions.
                navViewModel.navigationEventFlow.collect { (it as? NavTarget.ContentTarget)?.let { target -> loadSeries(target.id.toInt(10)) } }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        RuutuApplication.getEnv().googleCastManager.prepareOptionsMenu(menu, R.id.media_route_menu_item)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.menu_item_search)
        searchView = searchMenuItem.actionView as SearchView
        searchView?.setSearchableInfo(searchManager
                .getSearchableInfo(componentName))
        searchView?.setIconifiedByDefault(false)
        searchView?.setPadding(0, 4, 0, 0)
        searchView?.setQueryHint(getString(R.string.search))
        searchView?.requestFocus()
        // When focus leaves the box and text is present, focus is cleared explicitly; an empty box
        // is left alone.
        searchView?.setOnQueryTextFocusChangeListener { v, hasFocus ->
            val sequence = searchView?.query.toString()
            if (!hasFocus && sequence.isNotEmpty()) {
                searchView?.clearFocus()
            }
        }
        // Removes the default width cap so the expanded view can span the toolbar.
        searchView?.maxWidth = Int.MAX_VALUE
        searchView?.setBackgroundResource(R.drawable.search_background)

        // Set editbox text color as white
        val searchText = searchView?.findViewById<TextView>(R.id.search_src_text)
        searchText?.setTextColor(Color.WHITE)
        searchText?.setHintTextColor(Color.WHITE)

        searchText?.typeface = Typeface.createFromAsset(assets, "Poppins-Regular.ttf")
        searchText?.paint?.isUnderlineText = false


        // May be null; the listener then ignores all input.
        val searchFragment = supportFragmentManager.findFragmentById(R.id.search_page) as SearchFragment?
        searchView?.setOnQueryTextListener(SearchQueryListener(searchFragment, this))

        // The text listener is set first so the restored query still reaches the fragment's view
        // model; false means it is not submitted.
        savedQuery?.let {
            searchView?.setQuery(it, false)
        }

        val searchIcon = searchView?.findViewById<ImageView>(R.id.search_mag_icon)
        // Zero-size layout params hide the magnifier icon without removing it from the view tree.
        val layoutParams = LinearLayout.LayoutParams(0,0)
        searchIcon?.layoutParams = layoutParams

        return true
    }

    private fun trackSearchIntent(intent: Intent) {
        // Either extra may be absent; each is then logged as an empty string.
        val userQuery = intent.extras?.get(SearchManager.USER_QUERY)
        val extraData = intent.extras?.get(SearchManager.EXTRA_DATA_KEY)
        AnalyticsHelper.logEvent(
            category = "Search autocomplete",
            action = userQuery?.toString() ?: "",
            label = extraData?.toString() ?: ""
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one.
        setIntent(intent)
        if (Intent.ACTION_VIEW == intent.action) {
            trackSearchIntent(intent)
            // The last path segment is the content id, such as 567 for a URI ending in "/567"; it
            // is tried as a series first.
            val id = intent.data!!.lastPathSegment!!.toInt(10)
            loadSeries(id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                AnalyticsHelper.logEvent(
                    category = "Etusivu",
                    action = "search",
                    label = "close"
                )
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedQuery = savedInstanceState.getString(STATE_SEARCH_TEXT, "")
    }

    override fun onResume() {
        super.onResume()
        if (AnalyticsHelper.shouldTrackScreen("Haku")) {
            AnalyticsHelper.trackScreen(this, "Haku", "Haku")
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // The view is null when the menu was never created, and then no query is saved.
        if (null != searchView) {
            outState.putString(STATE_SEARCH_TEXT, searchView!!.query.toString())
        }

        super.onSaveInstanceState(outState)
    }

    private fun loadMovie(id: Int) {
        // The subscription is handed to addDisposable so it is tracked by the base class rather
        // than here.
        addDisposable(dynamicGatlingApiRepository
                .getVideoById(id)
                .subscribe({
                    openMovie(it)
                }, {
                    onMovieLoadError(it)
                }))
    }

    private fun loadSeries(id: Int) {
        addDisposable(dynamicGatlingApiRepository
                .getSeriesById(id)
                .subscribe({
                    openSeries(it)
                }, {
                    // A failed series lookup is not shown to the user; it only triggers the movie
                    // lookup.
                    onSeriesLoadError(id, it)
                }))
    }

    private fun openMovie(movie: Movie) {
        MainActivity.startWithMovie(this, movie)
    }

    private fun onMovieLoadError(error: Throwable) {
        // This is the end of the chain, so an id that is neither a series nor a movie costs two
        // requests before the toast.
        showSearchError()
    }

    private fun openSeries(series: Series) {
        // MainActivity receives the series id as a string, not the loaded object.
        MainActivity.startWithSeries(this, series.id.toString())
    }

    // Not found as a series, so try the same id as a movie
    private fun onSeriesLoadError(id: Int, error: Throwable) {
        loadMovie(id)
    }


    private fun showSearchError() {
        // Posted with runOnUiThread so the toast works whichever thread the error callback runs
        // on.
        runOnUiThread { showNotFoundToast(this) }
        ErrorLog.report("Error displaying quicksearch result", null)
    }

    companion object {
        private const val STATE_SEARCH_TEXT = "searchText"

        private fun showNotFoundToast(activity: SearchActivity) {
            activity.showMessage(R.string.player_error_not_found)

        }
    }

    internal class SearchQueryListener(private val searchFragment: SearchFragment?, private val searchActivity: SearchActivity) : SearchView.OnQueryTextListener {

        /**
         * Submitting the query also clears focus. Returning false leaves the SearchView's default
         * submit handling in place.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            searchFragment?.viewModel?.setSearchText(query)
            val searchView = this.searchActivity.searchView
            searchView?.clearFocus()
            return false
        }

        override fun onQueryTextChange(query: String): Boolean {
            // Every keystroke pushes the whole current text, so the view model always holds the
            // latest query.
            searchFragment?.viewModel?.setSearchText(query)
            return false
        }
    }

}
