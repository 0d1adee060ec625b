/*
 * Two thin Text wrappers that differ only in typography: body1 for the main variant and body2 for
 * the secondary one. Both default to the theme's onBackground color and unspecified alignment, and
 * pass any caller overrides straight through.
 */
package fi.pridarel.commonutils.ui.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

@Composable
fun StyledText(
    text: String,
    textAlign: TextAlign = TextAlign.Unspecified,
    color: Color = MaterialTheme.colors.onBackground,
) {
    Text(
        text = text,
        color = color,
        textAlign = textAlign,
        style = MaterialTheme.typography.body1,
    )
}

/**
 * This takes the same parameters and defaults as StyledText, so a call site can switch between the
 * two by name alone.
 */
@Composable
fun SecondaryStyledText(
    text: String,
    textAlign: TextAlign = TextAlign.Unspecified,
    color: Color = MaterialTheme.colors.onBackground,
) {
    Text(
        text = text,
        color = color,
        textAlign = textAlign,
        style = MaterialTheme.typography.body2,
    )
}
