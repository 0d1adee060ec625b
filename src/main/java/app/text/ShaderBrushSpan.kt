package app.text

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.f1_2
import androidx.compose.ui.text.platform.h_2
import d0.l_2

/**
 * Span that draws text with the shader of a shader brush and the given alpha.
 */
class ShaderBrushSpan(
    private val shaderBrush: f1_2,
    private val alpha: Float

) : CharacterStyle(), UpdateAppearance {
    private var size: l_2? = null

    /**
     * Sets the [size] used to create the shader.
     */
    fun setSize(size: l_2?) {
        this.size = size
    }

    override fun updateDrawState(paint: TextPaint?) {
        if (paint == null) return
        // Until setSize gives a non-null size, the paint keeps its current shader and only the
        // alpha is applied.
        size?.let {
            paint.shader = shaderBrush.b(it.m())
        }
        h_2.c(paint, alpha)
    }
}
