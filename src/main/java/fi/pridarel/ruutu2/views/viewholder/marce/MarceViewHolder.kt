/*
 * Binds one content block with an image, a background, a label, a title and description, and a
 * nested horizontal carousel fed by paged data. bind handles only MarceViewHolderData.
 * setupCarousel then starts a coroutine on the given lifecycle scope that streams PagingData into
 * the carousel adapter. That coroutine is held in carouselJob and cancelled on every rebind and on
 * detach, so only the current item's stream reaches the adapter.
 */
package fi.pridarel.ruutu2.views.viewholder.marce

import app.image.loadBackgroundImages
import app.image.loadImage

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.thirdpresence.ruutu.R

import fi.pridarel.browsing.view.DynamicTextViewsWidget
import fi.pridarel.ruutu2.views.viewholder.carousel.CarouselViewHolderFactory

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

import app.browsing.carousel.MarceViewHolderData

import decoration.SpacingItemDecoration

import logging.Log2

import listeners.ClickListener

class MarceViewHolder(
    view: View,
    private val onClickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val sharedPool: RecyclerView.RecycledViewPool
) : ItemViewHolder(
    view
) {

    private val linkTitle: TextView = itemView.findViewById(R.id.link_title)
    private val textsWidget: DynamicTextViewsWidget = itemView.findViewById(R.id.texts_widget)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val cmsImage: ImageView = itemView.findViewById(R.id.cms_image)
    private val background: ImageView = itemView.findViewById(R.id.background)
    /**
     * Nullable because the layout may lack this view; init configures the inner list only when it
     * is present.
     */
    private val contentRecyclerView: RecyclerView? = itemView.findViewById(R.id.content_recycler_view)
    /**
     * Coroutine collecting the current item's paging stream; null after detach.
     */
    private var carouselJob: Job? = null
    private val carouselAdapter = CarouselViewHolderFactory(onClickListener)

    init {
        contentRecyclerView?.apply {
            adapter = carouselAdapter
            setHasFixedSize(true)
            itemAnimator = null
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.padding_xs))
            )
            // Lets the inner list reuse item holders from a pool shared with other carousels
            // instead of keeping its own.
            setRecycledViewPool(sharedPool)
        }
    }

    override fun bind(item: ListItem) {
        if (item is MarceViewHolderData) {
            bindItem(item)
        }
    }

    /**
     * Stops the paging collection while the holder is off screen; a new collection starts only on
     * the next bind.
     */
    override fun onViewDetached() {
        carouselJob?.cancel()
        carouselJob = null
        super.onViewDetached()
    }

    private fun bindItem(item: MarceViewHolderData) {
        // Image(s)
        cmsImage.loadImage(item.imageUrls)
        // With no background URLs a bundled drawable is shown; otherwise the URLs are loaded and
        // fitted centred.
        if (item.bgImageUrls.isEmpty()) {
            background.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.cms_background_full))
        } else {
            background.loadBackgroundImages(item.bgImageUrls)
            background.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // Text(s)
        if (item.label.isBlank())
            linkTitle.visibility = View.GONE
        else {
            linkTitle.visibility = View.VISIBLE
            linkTitle.text = "${item.label.uppercase()}"
        }

        // Only the title view is hidden; the widget below still receives the title and description
        // as given.
        if (item.title.isBlank())
            title.visibility = View.GONE
        else {
            title.visibility = View.VISIBLE
        }
        textsWidget.setTitleAndDescription(item.title, item.description)

        // When user click whole holder open item.action
        itemView.setOnClickListener { item.action?.let { ri -> onClickListener.onNavigate(ri) } }

        setupCarousel(item)
    }

    private fun setupCarousel(item: MarceViewHolderData) {
        carouselJob?.cancel()
        // Errors in the stream are logged rather than thrown, and the flow is cached in the
        // collecting coroutine's scope; collectLatest drops work on an older PagingData once a
        // newer one arrives.
        item.data?.let {
            carouselJob = lifecycleScope.launch {
                it.catch { e ->
                    Log2.error(e, "Failed to collect paging data.")
                }.cachedIn(this).collectLatest {
                    carouselAdapter.submitData(it)
                }
            }
        } ?: run {
            // Submitting empty paging data clears carousel items left over from the previously
            // bound item.
            carouselJob = lifecycleScope.launch { carouselAdapter.submitData(PagingData.empty()) }
        }
    }
}
