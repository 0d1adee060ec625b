package span

import android.content.Context
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

/** Draws a card brand mark in place of the text it covers, aligned to the text baseline. */
class CardBrandSpan(context: Context, drawableRes: Int) :
    ImageSpan(context, drawableRes, DynamicDrawableSpan.ALIGN_BASELINE)
