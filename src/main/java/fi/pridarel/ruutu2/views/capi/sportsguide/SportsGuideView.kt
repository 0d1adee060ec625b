/*
 * Inflates a layout into this ConstraintLayout and exposes its filter button and list, so callers
 * can set them up. The filter button gets a start icon tinted with the theme's on-background
 * color. updateFilterLabel rewrites the button text to show how many filters are selected.
 */
package fi.pridarel.ruutu2.views.capi.sportsguide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import fi.pridarel.ruutu2.R

import utils.attrColor

class SportsGuideView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    val filterButton: TextView
    val recyclerView: RecyclerView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the parent attaches the inflated layout to this view, so the lookups
        // below search these children.
        val root = inflater.inflate(R.layout.compound_sports_guide_view, this)

        filterButton = root.findViewById(R.id.filterButton)
        recyclerView = root.findViewById(R.id.recyclerView)
        // Lisää ikoni filter-buttoniin
        filterButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_filter_24, 0, 0, 0
        )
        // Index 0 of the relative compound drawables is the start drawable set just above.
        val leftDrawable = filterButton.compoundDrawablesRelative[0]
        leftDrawable?.setTint(context.attrColor(R.attr.color_on_background))
    }

    fun updateFilterLabel(selectedCount: Int?) {
        // A null count is treated like zero, which shows the plain label.
        val count = selectedCount ?: 0
        val labelText = filterButton.context.getString(R.string.capi_sportsguide_filter_default)
        val badgeSuffix =
            if (count == 0) "" else filterButton.context.resources.getQuantityString(
                R.plurals.capi_sportsguide_filter_selected_filters, count, count
            )
        // With count 2 the text is the default label, a space, and the plural string for 2. With
        // count 0 it is the label alone.
        filterButton.text = if (count == 0) labelText else "$labelText $badgeSuffix"
        // The button is made visible on every call.
        filterButton.visibility = View.VISIBLE
    }
}
