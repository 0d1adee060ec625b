/*
 * Renders an error screen in Compose inside a classic View, chosen by the current error state.
 * Full-screen and full-height states draw different error layouts. A null state draws nothing.
 * Both layouts route their retry action to the registered refresh listener, which may be absent.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView

import dimens.Dimens

import errors.FullHeightError
import errors.FullScreenError

import fi.pridarel.ruutu2.ui.theme.AppTheme as RuutuTheme

import viewstate.ViewState

class ErrorView(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh()
    }

    /**
     * Assigning this recomposes the view; setting null clears the error content.
     */
    var state: ViewState.ErrorState? by mutableStateOf(null)
    private var refreshListener: OnRefreshListener? = null

    @Composable
    override fun Content() {
        RuutuTheme {
            when (state) {
                is ViewState.ErrorState.FullScreen -> {
                    // This fills both dimensions. The full-height variant below fills only the
                    // height and leaves width to the parent.
                    FullScreenError(
                        Modifier.fillMaxSize().padding(vertical = Dimens.spacing),
                        onRetry = { refreshListener?.onRefresh() }
                    )
                }

                is ViewState.ErrorState.FullHeight -> {
                    FullHeightError(
                        modifier = Modifier.fillMaxHeight().padding(vertical = Dimens.spacing),
                        onRetry = { refreshListener?.onRefresh() }
                    )
                }

                null -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Passing null removes the listener, after which retry taps have no effect.
     */
    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.refreshListener = listener
    }
}
