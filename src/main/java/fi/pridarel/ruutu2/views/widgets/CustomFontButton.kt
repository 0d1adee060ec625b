/*
 * Button whose typeface comes from a font file in the app's assets, named by the first value of
 * its CustomFontButton styled attributes, with Poppins-Medium.ttf used when that attribute is
 * absent.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.resources.StyleableAttrs

class CustomFontButton(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs) {

    init {
        applyFontFromAttributes(this, context, attrs)
    }

    private fun applyFont(textView: TextView, fontName: String?, ctx: Context) {
        if (fontName == null) return
        val font = Typeface.createFromAsset(ctx.assets, fontName)
        if (font != null) {
            textView.typeface = font
        }
    }

    private fun applyFontFromAttributes(textView: TextView, context: Context, attrs: AttributeSet?) {
        val styles = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomFontButton)
        val fontName = styles.getString(0) ?: "Poppins-Medium.ttf"
        applyFont(textView, fontName, context)
        // The typed array is recycled only after the font name has been read; it must not be read
        // from after this call.
        styles.recycle()
    }
}
