/*
 * Inflates and binds one preference row showing a title and thumbnail. Tapping the remove button
 * reports the row's preference as turned off through the optional actions. Tapping the row opens
 * its linked series, but only when the item has one.
 */
package app.content.ui

import actions.PreferenceActions as ContentActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import app.viewdata.ContentPreferenceRowViewHolderData
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu.view.ThumbnailView
import app.image.loadImage

class ContentRowViewHolder(
    parent: ViewGroup,
    private val actions: ContentActions?
) :
    ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.preference_content_row, parent, false)
    ) {

    private val titleView: TextView = itemView.findViewById(com.stripe.android.R.id.title)
    private val thumbnailView: ThumbnailView = itemView.findViewById(R.id.thumbnail_image)
    private val removeButton: ImageButton = itemView.findViewById(R.id.remove_button)

    private fun bindItem(item: ContentPreferenceRowViewHolderData) {
        titleView.text = item.title
        thumbnailView.loadImage(item.images)
        // Listeners are reassigned on every bind so that a recycled holder acts on the item it
        // currently shows.
        removeButton.setOnClickListener { onRemoveClicked(this, item, it) }
        itemView.setOnClickListener { onRowClicked(item, this, it) }
    }

    private fun onRemoveClicked(holder: ContentRowViewHolder, item: ContentPreferenceRowViewHolderData, v: View) {
        // With null actions the tap does nothing; otherwise the row's preference key is reported
        // with false.
        holder.actions?.onPreferenceChanged(item.preferenceKey, false)
    }

    private fun onRowClicked(item: ContentPreferenceRowViewHolderData, holder: ContentRowViewHolder, view: View) {
        if (item.linkSeriesId != null) {
            holder.actions?.onItemClicked(item.linkSeriesId)
        }
    }

    /**
     * Items of any other type leave the previous text, image and listeners in place.
     */
    override fun bind(item: ListItem) {
        if (item is ContentPreferenceRowViewHolderData) {
            bindItem(item)
        }
    }

}
