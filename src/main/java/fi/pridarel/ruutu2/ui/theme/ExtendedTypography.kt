package fi.pridarel.ruutu2.ui.theme

import androidx.compose.runtime.Stable
import androidx.compose.ui.text.TextStyle

/**
 * Additional typography styles that does not have a "home" in MaterialTheme's Typography class
 */
@Stable
data class ExtendedTypography(
    val topBarHeaderText: TextStyle,
    val titleText: TextStyle,
    val boldBody1: TextStyle,
    val smallDescriptionText: TextStyle
)
