package app.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** The seek bar's progress layer with a mark, dimension px wide, at each ad break (a ratio of the length). */
class FixedProgressDrawable(progress: Drawable) : DrawableWrapper(progress) {
    private val paint = Paint().apply { color = Color.YELLOW }
    private var dimension = 0
    private var ratios = DoubleArray(0)

    fun setDimension(dimension: Int) {
        this.dimension = dimension
    }

    fun update(ratios: DoubleArray) {
        this.ratios = ratios
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        ratios.forEach {
            val x = bounds.left + (bounds.width() * it).toFloat()
            canvas.drawRect(x, bounds.top.toFloat(), x + dimension, bounds.bottom.toFloat(), paint)
        }
    }
}
