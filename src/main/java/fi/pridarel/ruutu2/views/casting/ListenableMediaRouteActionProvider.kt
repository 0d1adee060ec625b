/*
 * Extends the media-route action provider so the cast button it creates gets this provider's click
 * listener and a tinted cast indicator. The indicator drawable is read from the MediaRouteButton
 * style as resolved under the app bar overlay theme. It is tinted with the cast color and then set
 * on the button.
 */
package fi.pridarel.ruutu2.views.casting

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.View

import androidx.core.content.ContextCompat.getColor
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.R as MediaRouterR
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton

import fi.pridarel.ruutu2.R

open class ListenableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {

    private var clickListener: View.OnClickListener? = null


    private fun applyRemoteIndicatorTint(router: MediaRouteButton, castColor: Int) {
        // The wrapper makes mediaRouteButtonStyle resolve against the app bar overlay theme
        // instead of the plain context theme.
        val themedContext: Context = ContextThemeWrapper(this.context, R.style.Theme_Ruutu2_AppBarOverlay)
        val themedAttributes: TypedArray = themedContext.obtainStyledAttributes(null, MediaRouterR.styleable.MediaRouteButton, MediaRouterR.attr.mediaRouteButtonStyle, 0)
        val indicator: Drawable? = themedAttributes.getDrawable(2)
        // The typed array is recycled once the drawable has been read out of it.
        themedAttributes.recycle()
        if (indicator != null) {
            DrawableCompat.setTint(indicator, castColor)
            // The button's current drawable state is copied so the new indicator draws for that
            // state right away.
            indicator.setState(router.drawableState)
            router.setRemoteIndicatorDrawable(indicator) // sets tinted cast icons on buttons
        }
    }

    private fun updateRemoteIndicatorColor(router: MediaRouteButton?) {
        var castColor = getColor(this.context, R.color.cast_enabled_color)
        // Tinting is skipped when the cast color equals the transparent color value.
        val tint = castColor != getColor(this.context, android.R.color.transparent)
        if (router != null && tint) {
            applyRemoteIndicatorTint(router, castColor)
        }
    }

    override fun onCreateMediaRouteButton(): MediaRouteButton {
        val r = super.onCreateMediaRouteButton()
        // The listener may be null, which leaves the button with no listener set here.
        r.setOnClickListener(clickListener)
        updateRemoteIndicatorColor(r)
        return r
    }
}
