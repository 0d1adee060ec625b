/*
 * Shows the TV home screen. Once the view exists, the fragment sets its single row adapter,
 * installs click routing and loads the home page from the component API in the view's lifecycle
 * scope. Each component becomes a pair of its label (or its id) and its CapiV2Item entries, and
 * showPage rebuilds the rows from these pairs with a settings row last. Clicks are routed by item
 * kind: the settings label opens settings, a video is fetched and played, a series opens its
 * details, and a movie is fetched and opens its details. CardPresenter renders every card.
 */
package fi.pridarel.ruutu2.tvviews.browsing

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thirdpresence.ruutu.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import entrypoint.EntryPointAccessor
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.ruutu2.tvviews.settings.TvSettingsActivity
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvMovieDetailsActivity
import app.video.VideoItem
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLog

/** TV home: one row per component of the home page of the component API, then a settings row. */
class MainContentFragment : BrowseSupportFragment() {

    /**
     * A Hilt entry point, because the fragment obtains the repository through EntryPointAccessor
     * instead of field injection.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun componentApiRepository(): ComponentApiRepository
    }

    companion object {
        /**
         * Passed as the page id to getCapiV2PageSuspend.
         */
        const val HOME_PAGE_ID = "200"

        @JvmStatic
        fun newInstance() = MainContentFragment()
    }

    /**
     * The one adapter behind the browse rows; showPage clears and refills it, so a reload replaces
     * the rows instead of adding to them.
     */
    private val rows = ArrayObjectAdapter(ListRowPresenter())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.app_name)
        adapter = rows
        // The settings row holds a plain String, so any String click opens settings. A series id
        // goes through toInt, so an id that is not numeric throws here. Items of other types or
        // with any other sourceItemType are ignored.
        setOnItemViewClickedListener { card, item, _, _ ->
            if (item is String) startActivity(Intent(requireContext(), TvSettingsActivity::class.java))
            else if (item is CapiV2Item && item.sourceItemType == "video") play(item.id)
            else if (item is CapiV2Item && item.sourceItemType == "series") TvSeriesDetailsActivity.startFromCard(item.id.toInt(), card.view as ImageCardView, this)
            else if (item is CapiV2Item && item.sourceItemType == "movie") openMovie(item.id, card.view as ImageCardView)
        }
        // Resolved on each view creation from the application's singleton component.
        val repository = EntryPointAccessor.get(requireContext(), Dependencies::class.java).componentApiRepository()
        // Tied to the view lifecycle, so the load is cancelled if the view is destroyed before it
        // finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Uses the label text, or the component id when there is no label, as the header;
                // entries that are not CapiV2Item are dropped.
                showPage(repository.getCapiV2PageSuspend(HOME_PAGE_ID, "page", emptyMap()).components.map {
                    (it.label?.text ?: it.id) to it.content.items.filterIsInstance<CapiV2Item>()
                })
            } catch (e: Exception) {
                ErrorLog.report("Failed to load the TV home page", e)
                // After a failure, the screen still shows the settings row on its own.
                showPage(emptyList())
            }
        }
    }

    /** An episode plays in the TV player (which asks for a login first where needed). */
    private fun play(id: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The episode is fetched on the IO dispatcher, then the player is launched back on
                // the lifecycle scope's thread.
                val episode = withContext(Dispatchers.IO) { RuutuApplication.getEnv().dynamicGatlingApiRepository.getEpisodeSuspend(id) }
                TvPlayerEnvironmentActivity.launch(episode, activity)
            } catch (e: Exception) {
                // Failures are only reported, and the click has no visible effect.
                ErrorLog.report("Failed to open video $id", e)
            }
        }
    }

    /** A movie opens its details (the COS video), from which it plays. */
    private fun openMovie(id: String, card: ImageCardView) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // A movie is loaded through the same episode call as a video and then opened in
                // the movie details with its card for the transition.
                val movie = withContext(Dispatchers.IO) { RuutuApplication.getEnv().dynamicGatlingApiRepository.getEpisodeSuspend(id) }
                TvMovieDetailsActivity.launch(movie, card, this@MainContentFragment)
            } catch (e: Exception) {
                ErrorLog.report("Failed to open movie $id", e)
            }
        }
    }

    private fun showPage(components: List<Pair<String, List<CapiV2Item>>>) {
        rows.clear()
        // Components without items are skipped before indexing, so header ids run 0, 1, 2 without
        // gaps. For example, components A (empty), B and C give B id 0 and C id 1.
        components.filter { it.second.isNotEmpty() }.forEachIndexed { index, (name, items) ->
            rows.add(ListRow(HeaderItem(index.toLong(), name), ArrayObjectAdapter(CardPresenter()).apply { addAll(0, items) }))
        }
        val settings = ArrayObjectAdapter(CardPresenter()).apply { add(getString(R.string.tv_settings)) }
        // rows.size() after the loop gives the settings header the next free id; in the example
        // above, that is 2.
        rows.add(ListRow(HeaderItem(rows.size().toLong(), getString(R.string.tv_settings)), settings))
    }
}

/** A card of the TV rows: a component API item, an episode, or a plain label. */
internal class CardPresenter : Presenter() {
    /**
     * Cards are focusable so the D-pad can move between them, and every card has the same image
     * size.
     */
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(ImageCardView(parent.context).apply {
        isFocusable = true
        setMainImageDimensions(313, 176)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val card = viewHolder.view as ImageCardView
        // Clears any earlier image request first, so a recycled card never shows the previous
        // item's image.
        Glide.with(card).clear(card.mainImageView)
        if (item is CapiV2Item) {
            card.titleText = item.title
            card.contentText = item.subtitle
            // Loads the widest image in the map; for example, with widths 320 and 1280 the 1280
            // image is loaded. Without images, the card stays blank.
            item.images.maxByOrNull { it.key.width }?.let { Glide.with(card).load(it.value).into(card.mainImageView) }
        } else if (item is VideoItem) {
            card.titleText = item.fullName
            card.contentText = item.dateText
        } else {
            // The settings label is a String, so toString gives its text.
            card.titleText = item.toString()
        }
    }

    /**
     * Drops the image so unbound cards do not keep bitmaps.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as ImageCardView).mainImage = null
    }
}
