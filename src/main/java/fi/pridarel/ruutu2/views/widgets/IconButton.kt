/*
 * Hosts a Compose icon button inside the View hierarchy, so XML layouts can declare it with an
 * icon, style, enabled flag and content description. The constructor reads those attributes into
 * Compose state. The View setters for enabled, click listener and content description copy their
 * values into that state or into a field. Content recomposes from the state, picking the primary,
 * secondary or tertiary button by style, and forwards clicks to the stored View listener with this
 * view as the source.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.painterResource

import buttons.PrimaryIconButton
import buttons.SecondaryIconButton
import buttons.TertiaryIconButton

import fi.pridarel.ruutu2.R

import theme.AppTheme

class IconButton(context: Context, attrs: AttributeSet? = null) :
    AbstractComposeView(context, attrs) {

    /**
     * Null renders nothing. The icon attribute's 0 default is mapped to null in init.
     */
    var iconRes: Int? by mutableStateOf(null)
    var style: Style by mutableStateOf(Style.PRIMARY)
    /**
     * Mirrors isEnabled. Because it is Compose state, a change through setEnabled recomposes the
     * button.
     */
    private var buttonEnabled by mutableStateOf(true)
    private var iconContentDescription: String? by mutableStateOf(null)
    // False while the View constructor runs, before the state delegates above exist.
    private var stateReady = false
    /**
     * The composable handles the tap itself, so this copy is the only route by which a click
     * reaches the listener.
     */
    private var clickListener: View.OnClickListener? = null

    enum class Style {
        PRIMARY, SECONDARY, TERTIARY
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.IconButton
        )
        iconRes = typedArray.getResourceId(R.styleable.IconButton_icon, 0).takeIf { icon -> icon != 0 }
        // Style attribute values: 1 is secondary, 2 is tertiary, and 0 or any other value is
        // primary.
        style = when (typedArray.getInt(R.styleable.IconButton_style, 0)) {
            1 -> Style.SECONDARY
            2 -> Style.TERTIARY
            else -> Style.PRIMARY
        }
        buttonEnabled = typedArray.getBoolean(R.styleable.IconButton_android_enabled, true)
        iconContentDescription = typedArray.getString(R.styleable.IconButton_android_contentDescription)
        typedArray.recycle()
        // Set last, so setContentDescription calls made during the View constructor only update
        // the View itself.
        stateReady = true
    }

    /**
     * Keeps the View's enabled flag and the composable's flag in step.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buttonEnabled = enabled
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        clickListener = l
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        // A null description is stored as null here and shown as an empty string in Content.
        if (stateReady) iconContentDescription = contentDescription?.toString()
    }

    @Composable
    override fun Content() {
        AppTheme {
            // Without an icon resource nothing is composed, so the view stays empty.
            iconRes?.let {
                val icon = painterResource(it)
                when (style) {
                    Style.PRIMARY -> {
                        // The three branches differ only in which button composable they call.
                        // Each passes the same click forwarding, icon, enabled flag and a
                        // description that defaults to an empty string.
                        PrimaryIconButton(
                            onClick = {
                                clickListener?.onClick(this)
                            },
                            icon = icon,
                            enabled = buttonEnabled,
                            contentDescription = iconContentDescription ?: ""
                        )
                    }
                    Style.SECONDARY -> {
                        SecondaryIconButton(
                            onClick = {
                                clickListener?.onClick(this)
                            },
                            icon = icon,
                            enabled = buttonEnabled,
                            contentDescription = iconContentDescription ?: ""
                        )
                    }
                    Style.TERTIARY -> {
                        TertiaryIconButton(
                            onClick = {
                                clickListener?.onClick(this)
                            },
                            icon = icon,
                            enabled = buttonEnabled,
                            contentDescription = iconContentDescription ?: ""
                        )
                    }
                }
            }
        }
    }
}
