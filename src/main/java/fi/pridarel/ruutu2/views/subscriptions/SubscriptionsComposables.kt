/*
 * Holds the top-bar title as a reusable composable lambda that shows the localized subscriptions
 * title in the theme's extended top-bar text style.
 */
package fi.pridarel.ruutu2.views.subscriptions

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.ui.theme.AppTheme

object SubscriptionsComposables {

    val titleComposable: (@Composable () -> Unit) = {
        Text(
            stringResource(R.string.subscriptions_title),
            style = AppTheme.extendedTypography.topBarHeaderText
        )
    }

}
