/*
 * Wraps content in the app theme. It resolves both color sets from resources, publishes the
 * extended colors and typography as composition locals, then applies MaterialTheme inside them.
 */
package fi.pridarel.ruutu2.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun AppTheme(
    content: @Composable () -> Unit,
) {
    val materialColors = materialColors()
    val extendedColors = extendedColors()

    // The values provided here are what AppTheme.extendedColors and AppTheme.extendedTypography
    // return to any composable below.
    CompositionLocalProvider(
        LocalExtendedColors provides extendedColors,
        LocalExtendedTypography provides extendedTypography,
    ) {
        MaterialTheme(colors = materialColors,
            typography = materialTypography,
            content = content)
    }
}
