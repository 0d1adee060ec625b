/*
 * Shows text in the theme's gray color, with 8 dp of padding added after any modifier the caller
 * passes in.
 */
package fi.pridarel.ruutu2.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fi.pridarel.ruutu2.ui.theme.AppTheme

@Composable
fun SubtitleText(
    modifier: Modifier = Modifier,
    text: String,
) {

    Text(
        text = text,
        color = AppTheme.extendedColors.grayTextColor,
        modifier = modifier.padding(8.dp)
    )
}
