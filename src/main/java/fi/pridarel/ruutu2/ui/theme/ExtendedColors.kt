package fi.pridarel.ruutu2.ui.theme

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * Additional colors that does not have a "home" in MaterialTheme's Colors class
 *
 * grayTextColor - gray text colors
 */
@Stable
data class ExtendedColors(
    val grayTextColor: Color
)
