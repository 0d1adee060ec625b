/*
 * Extends the media route action provider so that the cast button it creates gets a
 * caller-supplied click listener and a remote indicator tinted with the accent color. Both are
 * applied once, inside onCreateMediaRouteButton, so setClickListener only reaches buttons created
 * after it is called.
 */
package fi.pridarel.googlecast.mediaroute

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.R

open class ListenableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    private var clickListener: View.OnClickListener? = null

    /**
     * Reads the route-enabled indicator drawable from the MediaRouter theme's button style and
     * recycles the attributes once the drawable is taken. It then tints the drawable and gives it
     * the button's current drawable state, so a state-list indicator shows the right frame from
     * the start.
     */
    private fun applyIndicatorTint(mediaRouteButton: MediaRouteButton, tintColor: Int) {
        val themeWrapper = ContextThemeWrapper(context, R.style.Theme_MediaRouter)
        val attributes = themeWrapper.obtainStyledAttributes(null, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0)
        val indicatorDrawable = attributes.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
        attributes.recycle()

        if (indicatorDrawable != null) {
            DrawableCompat.setTint(indicatorDrawable, tintColor)
            indicatorDrawable.state = mediaRouteButton.drawableState
            mediaRouteButton.setRemoteIndicatorDrawable(indicatorDrawable)
        }
    }

    /**
     * Tinting is skipped for a null button or when the accent color resolves to the same value as
     * transparent.
     */
    private fun updateRemoteIndicator(button: MediaRouteButton?) {
        val tintColor = ContextCompat.getColor(context, R.color.colorAccent)
        val secondaryColor = ContextCompat.getColor(context, android.R.color.transparent)
        val shouldTint = (tintColor != secondaryColor)
        if (button != null && shouldTint) {
            applyIndicatorTint(button, tintColor)
        }
    }

    /**
     * The listener stored at this moment is the one the button keeps, and it is null if none was
     * set.
     */
    override fun onCreateMediaRouteButton(): MediaRouteButton {
        val mediaRouteButton = super.onCreateMediaRouteButton()
        mediaRouteButton.setOnClickListener(clickListener)
        updateRemoteIndicator(mediaRouteButton)
        return mediaRouteButton
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }
}
