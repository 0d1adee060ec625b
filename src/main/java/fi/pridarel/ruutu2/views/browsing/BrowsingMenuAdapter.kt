/*
 * Feeds an ExpandableListView with a one-level menu in which each top-level item is a group and
 * only DefaultMenuItem groups have children, taken from their children list. setItems replaces the
 * whole list and triggers a full rebind, and group and child ids are just positions. Groups render
 * in one of three ways: a full menu row for DefaultMenuItem, an inert divider for DividerItem, or
 * a reload row for Separator. Taps go to the BrowsingActionHandler, which is held weakly, so once
 * it is collected taps are dropped. The exception is a DefaultMenuItem with children and no
 * action, which expands or collapses in place.
 */
package fi.pridarel.ruutu2.views.browsing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.browsing.menuItemIcon
import app.browsing.resolveThemeColor
import app.errors.IllegalMenuStateException
import app.image.loadImage
import app.menu.DefaultMenuItem
import app.menu.DividerItem
import app.menu.MenuItem2 as MenuItem
import app.menu.Separator
import com.thirdpresence.ruutu.R
import fi.pridarel.core.gatling.v2.Label
import java.lang.ref.WeakReference

class BrowsingMenuAdapter(
    private val weakActionHandler: WeakReference<BrowsingActionHandler>
) : BaseExpandableListAdapter() {

    /**
     * Top-level groups in display order; private, and changed only through setItems.
     */
    private val items = mutableListOf<MenuItem>()

    /**
     * Copies the elements of newItems, so later changes to the caller's list reach the adapter
     * only when setItems is called again.
     */
    fun setItems(newItems: List<MenuItem>) {
        this.items.clear()
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val group = getGroup(groupPosition)

        if (group is DefaultMenuItem) {
            return group.children[childPosition]
        }

        // Reached for groups that are not DefaultMenuItem. getChildrenCount gives those groups
        // zero children, so the list itself does not ask for them.
        return DividerItem
    }

    /**
     * Ids are positions and hasStableIds is false, so rows are not matched up across setItems
     * calls.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val childItem = getChild(groupPosition, childPosition) as MenuItem
        return (convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.submenu_item,
            parent,
            false
        )).apply {
            tag = childItem
            findViewById<TextView>(R.id.label).apply {
                if (childItem is DefaultMenuItem) {
                    this.text = childItem.label?.text ?: ""
                    // A child with no action gets the secondary text color and one with an action
                    // gets the primary color, so the two kinds look different.
                    if (childItem.action == null) {
                        setTextColor(this.context.resolveThemeColor(R.attr.ruutu_secondary_text_color))
                    } else {
                        setTextColor(this.context.resolveThemeColor(R.attr.ruutu_primary_text_color))
                    }
                }
            }
            // The child is reported even when its action is null; if the handler has been
            // collected the tap does nothing.
            setOnClickListener {
                weakActionHandler.get()?.onItemSelected(childItem)
            }
        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val group = getGroup(groupPosition)

        return if (group is DefaultMenuItem) {
            group.children.size
        } else {
            0
        }
    }

    override fun getGroup(groupPosition: Int): Any =
        items[groupPosition]

    override fun getGroupCount(): Int = items.size

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Type 0 means a convertView from a DefaultMenuItem row is offered only to other
     * DefaultMenuItem rows. Dividers and separators share type 1, but their branches always
     * inflate a new view.
     */
    override fun getGroupType(groupPosition: Int) = if (getGroup(groupPosition) is DefaultMenuItem) {
        0
    } else {
        1
    }

    override fun getGroupTypeCount(): Int = 2

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val groupItem = getGroup(groupPosition) as MenuItem
        return when (groupItem) {
            is DefaultMenuItem -> {
                (convertView ?: LayoutInflater.from(parent.context).inflate(
                    R.layout.menu_item,
                    parent,
                    false
                )).apply {
                    val iconView = findViewById<ImageView>(R.id.label_icon)
                    val textView = findViewById<TextView>(R.id.label)
                    val initialsView = findViewById<TextView>(R.id.initials_text_view)
                    // A selected item uses the image's hover URL, the third background color and
                    // the selected background drawable. Any other item uses the default URL, the
                    // primary text color and a transparent background.
                    val selected = groupItem.selected
                    val labelIconUrl =  if (selected) {
                        groupItem.label?.image?.hover
                    } else {
                        groupItem.label?.image?.default
                    }

                    val iconDrawable = menuItemIcon(groupItem)
                    val textColor = if (selected) {
                        R.attr.ruutu_background_third_color
                    } else {
                        R.attr.ruutu_primary_text_color
                    }

                    // Initials take precedence over any icon. Both branches set the visibility of
                    // both views because a reused row may still show the other one.
                    if (!groupItem.initials.isNullOrBlank()) {
                        initialsView.isVisible = true
                        initialsView.text = groupItem.initials
                        iconView.isGone = true
                    } else {
                        initialsView.isGone = true
                        iconView.bindIcon(labelIconUrl, iconDrawable, textView.context.resolveThemeColor(textColor))
                    }

                    // firstWord, when present, wins over the label text (see bindLabel).
                    textView.bindLabel(groupItem.firstWord, groupItem.label, textColor)

                    // The indicator's visibility is set in both branches for the same reuse reason
                    // as the initials and icon.
                    if (groupItem.indicatorText != null) {
                        val indicatorView = findViewById<TextView>(R.id.indicator_text)
                        indicatorView.isVisible = true
                        indicatorView.text = groupItem.indicatorText
                    } else {
                        findViewById<TextView>(R.id.indicator_text).isGone = true
                    }
                    setOnClickListener {
                        // A group with children and no action opens or closes on its tap.
                        val list = parent as ExpandableListView
                        // A group that has children and also an action goes to the handler instead
                        // of expanding, and so does a group with neither. The cast above throws
                        // ClassCastException if the parent is not an ExpandableListView.
                        if (groupItem.action == null && groupItem.children.isNotEmpty()) {
                            if (list.isGroupExpanded(groupPosition)) list.collapseGroup(groupPosition) else list.expandGroup(groupPosition)
                        } else {
                            weakActionHandler.get()?.onItemSelected(groupItem)
                        }
                    }
                    val menuBackground = findViewById<View>(R.id.menu_background)
                    if (selected) {
                        menuBackground.setBackgroundResource(R.drawable.menu_selected_background)
                    } else {
                        menuBackground.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }

            DividerItem -> {
                LayoutInflater.from(parent.context).inflate(R.layout.menu_divider, parent, false).apply {
                    // An empty listener makes the divider clickable, so it takes the tap and
                    // nothing happens.
                    setOnClickListener {  }
                }
            }

            Separator -> {
                LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false).apply {
                    val textView = findViewById<TextView>(R.id.label)
                    // The separator row sets only the label, to the load_again string, and hands
                    // the Separator itself to the handler on tap.
                    textView.text = textView.context.getString(R.string.load_again)
                    textView.isVisible = true
                    setOnClickListener {
                        weakActionHandler.get()?.onItemSelected(groupItem)
                    }
                }
            }

            else -> throw IllegalMenuStateException()
        }
    }

    /**
     * A non-blank URL is loaded and wins over the drawable, and the tint is not applied to it.
     * Otherwise a resource id of 0 hides the icon and returns before the final isVisible. Any
     * other id is loaded with the theme, tinted with tintColor and shown. Unlike bindLabel, this
     * function receives a color that is already resolved.
     */
    private fun ImageView.bindIcon(labelIconUrl: String?, iconDrawable: Int, tintColor: Int) {
        if (!labelIconUrl.isNullOrBlank()) {
            loadImage(labelIconUrl)
        } else {
            if (iconDrawable == 0) {
                this.isGone = true
                return
            }
            val icon = ResourcesCompat.getDrawable(
                this.context.resources,
                iconDrawable,
                this.context.theme
            )
            icon?.setTint(tintColor)
            this.setImageDrawable(icon)
        }
        this.isVisible = true
    }

    /**
     * textColor here is a theme attribute and is resolved inside. For example, a labelName of
     * "Sport" is shown even if the label text is set. With no labelName and a blank or null label
     * text, the view is hidden.
     */
    private fun TextView.bindLabel(labelName: String?, labelData: Label?, textColor: Int) {
        if (labelName != null) {
            this.text = labelName
            this.isVisible = true
            this.setTextColor(this.context.resolveThemeColor(textColor))
            return
        }
        val labelText = labelData?.text

        if (!labelText.isNullOrBlank()) {
            this.text = labelText
            this.isVisible = true
            this.setTextColor(this.context.resolveThemeColor(textColor))
        } else {
            this.isGone = true
        }
    }

    override fun hasStableIds(): Boolean = false

    /**
     * Children are not list-selectable; their taps are handled by the row's own click listener set
     * in getChildView.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false
}
