/*
 * Sets up the sports guide screen: a filter button above a list, both exposed for a caller to
 * fill. The init block inflates the layout into this view and gives the button a start icon tinted
 * with the theme's primary text color. setSeriesQuantity then writes the button label and shows
 * the button.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.browsing.resolveThemeColor
import com.thirdpresence.ruutu.R

class SportsGuideView : ConstraintLayout {

    val filterButton: TextView
    val recyclerView: RecyclerView

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.sports_guide, this)

        filterButton = view.findViewById(R.id.filter_button)
        recyclerView = view.findViewById(R.id.content_recycler_view)

        filterButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_format_list_bulleted_black_24dp, 0, 0, 0)
        // Index 0 of compoundDrawablesRelative is the start icon set on the line above. The safe
        // call skips tinting if no icon is there.
        filterButton.compoundDrawablesRelative[0]?.setTint(context.resolveThemeColor(R.attr.ruutu_primary_text_color))
    }

    fun setSeriesQuantity(seriesQuantity: Int?) {
        // A null count becomes 0, and 0 shows only the first title. For example, 3 appends a space
        // and the plural text formatted with 3.
        var quantity = seriesQuantity ?: 0
        filterButton.text = filterButton.context.getString(R.string.sports_series_filtering_button_title_1) +
                if (quantity != 0) " ${filterButton.context.resources.getQuantityString(R.plurals.sports_series_filtering_button_title_2, quantity, quantity)}" else ""
        filterButton.visibility = View.VISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
