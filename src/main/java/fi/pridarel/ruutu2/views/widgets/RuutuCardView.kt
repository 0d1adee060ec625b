/*
 * Clips a ConstraintLayout and its children to a rounded rectangle. The radius is read once at
 * construction from the first dimension in its styled attributes. A positive radius installs an
 * outline provider built from the view's size.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import com.thirdpresence.ruutu.R.styleable as StyleableAttrs

/**
 * Container whose corners are rounded by the
 * corner radius given in its styled attributes.
 */
open class RuutuCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private var cornerRadius = 0

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrs.RuutuCardView).apply {
            // A missing attribute yields 0, which leaves clipping off.
            setCornerRadius(getDimensionPixelSize(0, 0))
        }.recycle()
    }

    private fun setCornerRadius(radius: Int) {
        this.cornerRadius = radius
        // A radius of zero or less turns clipping off and removes the outline provider.
        if (radius > 0) {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(radius)
        } else {
            clipToOutline = false
            outlineProvider = null
        }
    }

    private class RoundOutlineProvider(private val radius: Int) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The view's current width and height are read each time the outline is requested; for
            // example, a 200x100 view with radius 16 gets a 200x100 rectangle with 16px corners.
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
    }
}
