/*
 * Lets a caller give the media route button a click listener, which is applied as each button is
 * created.
 */
package fi.pridarel.googlecast

import android.content.Context
import android.support.v7.app.MediaRouteActionProvider
import android.support.v7.app.MediaRouteButton
import android.view.View

open class ListenableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    private var listener: View.OnClickListener? = null

    fun setDefaultActionListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onCreateMediaRouteButton(): MediaRouteButton {
        val button = super.onCreateMediaRouteButton()
        // The listener is read only here, so setDefaultActionListener must run before the button
        // is created; otherwise null is passed.
        button.setOnClickListener(listener)
        return button
    }
}
