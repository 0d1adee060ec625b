package app.text

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.geometry.Size as l_2
import androidx.compose.ui.graphics.ShaderBrush as f1_2
import kotlin.math.roundToInt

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
            paint.shader = shaderBrush.createShader(it)
        }
        if (!alpha.isNaN()) paint.alpha = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
    }
}
