/*
 * Binds a title as plain text and a description parsed from HTML into styled text.
 */
package app.textdisplay

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.browsing.carousel.TextDisplayViewHolderData
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R

/** A title and a block of text given as HTML markup. */
class TextDisplayViewHolder(parent: ViewGroup) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.text_display, parent, false)) {
    override fun bind(data: ListItem) {
        // Any other item type is ignored and both views keep their old text.
        val item = data as? TextDisplayViewHolderData ?: return
        itemView.findViewById<TextView>(R.id.title).text = item.title
        // Compact mode separates block elements with single line breaks rather than blank lines.
        itemView.findViewById<TextView>(R.id.description).text =
            HtmlCompat.fromHtml(item.description, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
