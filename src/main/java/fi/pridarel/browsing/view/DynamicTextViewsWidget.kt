/*
 * A LinearLayout that splits its own height between a title and a description TextView.
 * onFinishInflate binds both children by id, and setTitleAndDescription replaces their text and
 * asks for a new layout. onMeasure then measures both texts at full length, sets each view's
 * maxLines so the two fit, and measures them once more with those caps.
 */
package fi.pridarel.browsing.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.floor
import kotlin.math.max
import mi.R

class DynamicTextViewsWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Bound in onFinishInflate, so touching either view before inflation finishes throws an
     * uninitialized lateinit error.
     */
    private lateinit var titleTv: TextView
    private lateinit var descriptionTv: TextView

    val descriptionView: TextView
        get() = descriptionTv

    fun setTitleAndDescription(title: String, description: String) {
        titleTv.text = title
        descriptionTv.text = description
        // requestLayout makes onMeasure run again, so the line caps are recomputed for the new
        // text.
        invalidate()
        requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleTv = findViewById(R.id.title)
        descriptionTv = findViewById(R.id.description)
    }

    // Gives the title as many lines as fit and leaves the rest of the height to the description.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val availableHeight = measuredHeight - paddingTop - paddingBottom

        // Raising both caps first makes the next measure report the text's natural wrapped height
        // instead of a cap left from the previous pass.
        titleTv.maxLines = 100
        descriptionTv.maxLines = 100

        val availableWidth = measuredWidth - paddingStart - paddingEnd
        titleTv.measure(
            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        descriptionTv.measure(
            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val lineHeightForTextSize = titleTv.lineHeight
        val lineHeightForDescription = descriptionTv.lineHeight
        val titleHeight =
            titleTv.measuredHeight - titleTv.paddingTop - titleTv.paddingBottom
        // Integer division, e.g. a 130 px tall title with 40 px lines counts as 3 lines.
        val titleLines = titleHeight / lineHeightForTextSize

        // This branch runs when the whole title plus one description line would overflow the
        // available height.
        if ((titleLines * lineHeightForTextSize) + lineHeightForDescription > availableHeight) {
            if (descriptionTv.text.isEmpty()) {
                // For example, 100 px available with 40 px title lines gives floor(2.5) = 2 lines;
                // max keeps at least one title line even when none fits.
                val maxLines = floor((availableHeight.toDouble() / lineHeightForTextSize)).toInt()
                titleTv.maxLines = max(1, maxLines)
                descriptionTv.maxLines = 0
            } else {
                // Reserves one description line first, e.g. (100 - 30) / 40 floors to 1 title
                // line.
                val maxLines =
                    floor(((availableHeight - lineHeightForDescription).toDouble() / lineHeightForTextSize)).toInt()
                titleTv.maxLines = max(1, maxLines)
                descriptionTv.maxLines = 1
            }
        } else {
            titleTv.maxLines = titleLines

            // Re-measured with the cap so the height left for the description comes from the
            // capped title.
            titleTv.measure(
                MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            val titleActualHeight =
                titleTv.measuredHeight - titleTv.paddingTop - titleTv.paddingBottom
            val availableHeightForText = availableHeight - titleActualHeight
            // For example, 100 px minus an 80 px title leaves 20 px, which with 30 px lines floors
            // to 0 description lines.
            descriptionTv.maxLines =
                floor((availableHeightForText).toDouble() / lineHeightForDescription).toInt()
        }
        // The final pass measures both children with their new caps, so their measured sizes match
        // the lines they will show.
        titleTv.measure(
            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        descriptionTv.measure(
            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
    }
}
