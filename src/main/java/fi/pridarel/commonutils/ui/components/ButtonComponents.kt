/*
 * Two wrappers around Material's TextButton uppercase the label and use the theme's button
 * typography. The plain one draws the label in the primary color; the faded one uses onSurface at
 * 75% opacity.
 */
package fi.pridarel.commonutils.ui.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun TextButton(text: String, onClick: () -> Unit = {}) {
    // This call resolves to Material's TextButton, not back to this function, because it passes no
    // text argument and supplies a content lambda.
    TextButton(onClick = onClick) {
        Text(
            text = text.uppercase(),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.button,
        )
    }
}

@Composable
fun FadedTextButton(text: String, onClick: () -> Unit = {}) {
    TextButton(onClick = onClick) {
        Text(
            text = text.uppercase(),
            modifier = Modifier.alpha(0.75f),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.button,
        )
    }
}
