/*
 * Builds small views in code for horizontal rows and adds context helpers for units, theme colors
 * and device class. Each factory sets LinearLayout.LayoutParams centered vertically, so the views
 * are meant for a LinearLayout parent. Colors come from theme attributes through
 * resolveThemeColor, so they follow the active theme.
 */
package app.browsing

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.thirdpresence.ruutu.R

fun createChevronIcon(context: Context): ImageView {
    val chevron = ImageView(context)
    chevron.scaleType = ImageView.ScaleType.CENTER_CROP
    chevron.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).also { it.gravity = Gravity.CENTER_VERTICAL }
    chevron.setImageResource(R.drawable.ic_chevron_right_black_18dp)
    // The tint comes from the theme's secondary text color, so the icon changes with the theme.
    chevron.setColorFilter(context.resolveThemeColor(R.attr.ruutu_secondary_text_color))
    return chevron
}

fun createRowImage(imageUrl: String, context: Context): ImageView {
    val image = ImageView(context)
    image.scaleType = ImageView.ScaleType.FIT_CENTER
    // The height is fixed by a dimension and the width wraps, so FIT_CENTER scales the image to
    // the row height and keeps its aspect ratio.
    image.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        context.resources.getDimensionPixelSize(R.dimen.horizontal_row_image_label_height)
    ).also {
        // setMargins takes raw pixels, so this 10 px gap is not scaled by screen density.
        it.setMargins(0, 0, 10, 0)
        it.gravity = Gravity.CENTER_VERTICAL
    }
    // asBitmap decodes a static bitmap, so an animated image shows a single frame; the load is
    // tied to the given context's lifecycle.
    val request = Glide.with(context).asBitmap().load(imageUrl)
    request.into(image)
    return image
}

fun createLabel(text: String, context: Context): TextView {
    val label = TextView(context)
    label.text = text
    label.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).also {
        it.setMargins(0, 2, 10, 2)
        it.gravity = Gravity.CENTER_VERTICAL
    }
    label.isAllCaps = false
    // TextView.setTextSize(float) uses scaled pixels, so this follows the user's font size
    // setting.
    label.textSize = 14f
    label.gravity = Gravity.CENTER_VERTICAL
    // Dropping font padding keeps the text's height close to its glyphs, so it centers next to the
    // row images.
    label.includeFontPadding = false
    label.setTextColor(context.resolveThemeColor(R.attr.ruutu_primary_text_color))
    label.typeface = ResourcesCompat.getFont(context, R.font.poppins_semibold)
    return label
}

/**
 * Example: 8f at density 2.0 gives 16, and toInt truncates, so 1.5f at density 3.0 gives 4, not 5.
 */
fun Float.dpToPx(context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this, context.resources.displayMetrics
    ).toInt()
}

/**
 * With resolveRefs true, an attribute that points at a color resource is followed to its value;
 * the return value of resolveAttribute is ignored, so an unresolved attribute returns whatever
 * data the TypedValue holds.
 */
fun Context.resolveThemeColor(attrColor: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

fun Context.isTablet(): Boolean {
    // The value comes from a boolean resource, so it depends on which resource qualifiers match
    // the current configuration.
    return this.resources.getBoolean(R.bool.is_tablet)
}
