/*
 * Wraps four Compose button variants as a classic Android View. The style field picks which
 * variant Content draws. The public fields are Compose state, so assigning them from View code
 * makes the button recompose. XML attributes are read once in init. setEnabled and
 * setOnClickListener copy their arguments into state that Content reads, so the View API and the
 * composed button stay in step.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString

import buttons.PrimaryButton
import buttons.QuaternaryButton
import buttons.SecondaryButton
import buttons.TertiaryButton

import fi.pridarel.ruutu2.R

import theme.RuutuTheme

class Button(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {

    var text: String by mutableStateOf("")
    /**
     * When this is non-null it wins over text for every style.
     */
    var annotatedString: AnnotatedString? by mutableStateOf(null)
    var inlineContent: Map<String, InlineTextContent> by mutableStateOf(mapOf())

    /** icon res is used as leadingIcon in the button **/
    var iconRes: Int? by mutableStateOf(null)

    var style: ButtonStyle by mutableStateOf(ButtonStyle.PRIMARY)

    private var clickListener: OnClickListener? = null

    /**
     * Compose does not observe the View's own enabled flag, so this separate state carries it into
     * Content.
     */
    private var buttonEnabled: Boolean by mutableStateOf(true)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buttonEnabled = enabled
    }

    init {
        // Attribute reads use styleable indices directly.
        context.obtainStyledAttributes(attrs, R.styleable.Button).apply {
            text = getString(4) ?: ""
            // A resource id of 0 means the attribute is absent, so it becomes null and no leading
            // icon is drawn.
            iconRes = getResourceId(3, 0).takeIf { it != 0 }
            // For example, 2 maps to TERTIARY, while 0, a missing value or any other number maps
            // to PRIMARY.
            style = when (getInt(0, 0)) {
                1 -> ButtonStyle.SECONDARY
                2 -> ButtonStyle.TERTIARY
                3 -> ButtonStyle.QUATERNARY
                else -> ButtonStyle.PRIMARY
            }
            // Absent means enabled. This sets only the Compose state, not the View's own enabled
            // flag.
            buttonEnabled = getBoolean(2, true)
            recycle()
        }
    }

    @Composable
    override fun Content() {
        RuutuTheme {
            // The painter is resolved on each composition from the current iconRes.
            val icon = iconRes?.let { painterResource(it) }
            when (style) {
                ButtonStyle.PRIMARY -> {
                    PrimaryButton(
                        content = annotatedString ?: AnnotatedString(text),
                        inlineContent = inlineContent,
                        enabled = buttonEnabled,
                        onClick = { clickListener?.onClick(this) },
                        leadingIcon = icon,
                    )
                }

                ButtonStyle.SECONDARY -> {
                    SecondaryButton(
                        content = annotatedString ?: AnnotatedString(text), inlineContent = inlineContent, leadingIcon = icon, enabled = buttonEnabled,
                        onClick = { clickListener?.onClick(this) },
                    )
                }

                ButtonStyle.TERTIARY -> {
                    TertiaryButton(
                        content = annotatedString ?: AnnotatedString(text), inlineContent = inlineContent, leadingIcon = icon, enabled = buttonEnabled,
                        onClick = { clickListener?.onClick(this) },
                    )
                }

                ButtonStyle.QUATERNARY -> {
                    // This variant takes a plain string, so annotated styling is dropped and
                    // inlineContent is not passed.
                    QuaternaryButton(
                        content = annotatedString?.text ?: text, leadingIcon = icon, enabled = buttonEnabled,
                        onClick = { clickListener?.onClick(this) },
                    )
                }
            }
        }
    }

    enum class ButtonStyle {
        PRIMARY, SECONDARY, TERTIARY, QUATERNARY
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The super call registers the listener with the View and makes it clickable. The copy
        // kept here is what the composed button's onClick calls.
        super.setOnClickListener(listener)
        clickListener = listener
    }
}
