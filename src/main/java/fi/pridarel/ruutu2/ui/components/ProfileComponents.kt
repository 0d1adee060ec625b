/*
 * Defines small Compose building blocks for profile screens: an account icon, a subscription
 * summary and a section title. Each is stateless and draws only what its arguments and resources
 * provide.
 */
package fi.pridarel.ruutu2.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.ui.theme.AppTheme

@Composable
fun ProfileIcon() {

    // The icon has an 80 dp square size, and the 8 dp padding inside it leaves 64 dp for the
    // glyph. The tint comes from the primary theme color.
    Icon(
        painter = painterResource(id = R.drawable.ic_account_circle_black_24dp),
        contentDescription = stringResource(
            id = R.string.user_profile_icon_description
        ),
        modifier = Modifier
            .width(80.dp)
            .height(80.dp)
            .padding(8.dp),
        tint = MaterialTheme.colors.primary
    )
}

@Composable
fun SubscriptionInfo(
    titleText: String,
    subscriptionEndsText: String?) {

    // Both texts are centered across the full width, with 12 dp padding around the column.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = titleText,
            style = AppTheme.extendedTypography.boldBody1,
        )

        // Null, empty or whitespace-only text hides the whole end-date line instead of showing an
        // empty format.
        if (!subscriptionEndsText.isNullOrBlank()) {
            // The end text is passed as the format argument of the string resource, so the
            // resource controls the wording around it.
            Text(text = stringResource(
                    id = R.string.subscriptions_list_item_ends_text,
                    subscriptionEndsText),
                    color = AppTheme.extendedColors.grayTextColor)
        }
    }
}

@Composable
fun SectionTitle(text: String) {

    // Uses the default text style; only the 8 dp padding is added.
    Text(
        text = text,
        modifier = Modifier
            .padding(8.dp)
    )
}
