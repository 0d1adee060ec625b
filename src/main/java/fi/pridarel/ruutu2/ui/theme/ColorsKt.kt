/*
 * Builds the app's dark Material palette and its extra gray text color from Android color
 * resources. Both builders read resources, so they can only run inside composition. The AppTheme
 * composable calls them and provides the results.
 */
package fi.pridarel.ruutu2.ui.theme

import androidx.compose.material.Colors
import androidx.compose.material.darkColors as d
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.thirdpresence.ruutu.R

/**
 * This default applies only when no AppTheme provider sits above the reader, and it is plain gray
 * rather than the resource color.
 */
val LocalExtendedColors = staticCompositionLocalOf { ExtendedColors(grayTextColor = Color.Gray) }

/**
 * Colors not passed here, such as error and onSecondary, keep the dark-palette defaults of
 * darkColors, which is imported as d.
 */
@Composable
fun materialColors(): Colors = d(
    primary = colorResource(R.color.dark_theme_primary_color),
    primaryVariant = colorResource(R.color.dark_theme_primary_dark_color),
    secondary = colorResource(R.color.dark_theme_primary_text_color),
    secondaryVariant = colorResource(R.color.dark_theme_action_color),
    background = colorResource(R.color.dark_theme_background_color),
    surface = colorResource(R.color.design_system_main_brand_color_blue_plus_2),
    onPrimary = colorResource(R.color.dark_theme_primary_text_color),
    onBackground = colorResource(R.color.dark_theme_primary_text_color),
    onSurface = colorResource(R.color.dark_theme_primary_text_color)
)

@Composable
fun extendedColors(): ExtendedColors = ExtendedColors(
    grayTextColor = colorResource(R.color.dark_theme_third_text_color)
)
