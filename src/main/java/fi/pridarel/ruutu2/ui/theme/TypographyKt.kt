/*
 * Defines the app's text styles in two groups: extended styles, published through
 * LocalExtendedTypography, and the Material Typography passed to MaterialTheme. Every size comes
 * from TimingConstants, and each style names one Poppins font resource. These are top-level
 * values, built once rather than on each composition.
 */
package fi.pridarel.ruutu2.ui.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.thirdpresence.ruutu.R
import app.timing.TimingConstants

/**
 * This fallback applies when nothing provides a value: every style is TextStyle.Default, so
 * readers outside AppTheme get unstyled text.
 */
val LocalExtendedTypography = staticCompositionLocalOf {
    ExtendedTypography(
        topBarHeaderText = TextStyle.Default,
        titleText = TextStyle.Default,
        boldBody1 = TextStyle.Default,
        smallDescriptionText = TextStyle.Default
    )
}

/**
 * fontSize takes a TextUnit, so each TimingConstants value used in this file serves as a text
 * size.
 */
private val topBarHeaderText = TextStyle(
    fontSize = TimingConstants.durationExtra,
    fontFamily = FontFamily(Font(R.font.poppins_semibold))
)

private val titleText = TextStyle(
    fontSize = TimingConstants.durationLong,
    fontFamily = FontFamily(Font(R.font.poppins_semibold))
)

/**
 * This style applies FontWeight.Bold on top of the regular Poppins file instead of loading a
 * separate bold font file.
 */
private val boldBody1 = TextStyle(
    fontSize = TimingConstants.durationMedium,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily(Font(R.font.poppins_regular))
)

private val smallDescriptionText = TextStyle(
    fontSize = TimingConstants.durationShort,
    fontFamily = FontFamily(Font(R.font.poppins_regular))
)

val extendedTypography = ExtendedTypography(
    topBarHeaderText = topBarHeaderText,
    titleText = titleText,
    boldBody1 = boldBody1,
    smallDescriptionText = smallDescriptionText
)

private val body1 = TextStyle(
    fontSize = TimingConstants.durationMedium,
    fontFamily = FontFamily(Font(R.font.poppins_regular))
)

private val h2 = TextStyle(
    fontSize = TimingConstants.durationLong,
    fontFamily = FontFamily(Font(R.font.poppins_medium))
)

private val button = TextStyle(
    fontSize = TimingConstants.durationLong,
    fontFamily = FontFamily(Font(R.font.poppins_semibold))
)

/**
 * Styles not named here, such as h1 or caption, keep the Typography defaults and do not get the
 * Poppins font.
 */
val materialTypography = Typography(
    h2 = h2,
    body1 = body1,
    button = button
)
