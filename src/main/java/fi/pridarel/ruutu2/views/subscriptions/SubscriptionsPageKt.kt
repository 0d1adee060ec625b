/*
 * Renders the subscriptions screen from a nullable state, where null means the data is still
 * loading. It draws a profile icon, a title picked by the state, a middle column and a closing
 * subtitle, in that order. The middle column shows a loading indicator for null, one entry per
 * subscription for SubscriptionsPageData, and nothing for other states. The middle column and the
 * subtitle split the height left after the icon and title in a 7 to 1 ratio.
 */
package fi.pridarel.ruutu2.views.subscriptions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.ui.components.LoadingIndicator
import fi.pridarel.ruutu2.ui.components.SubtitleText
import fi.pridarel.ruutu2.ui.components.ProfileIcon as renderProfileIcon
import fi.pridarel.ruutu2.ui.components.SectionTitle as renderSectionTitle
import fi.pridarel.ruutu2.ui.components.SubscriptionInfo as renderSubscriptionInfo
import app.timing.TimingConstants

@Composable
fun SubscriptionsPage(modifier: Modifier = Modifier, subscriptionsPageData: SubscriptionsPageState?) {
    Column(
        modifier = modifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        renderProfileIcon()
        // Null falls through to the else branch, so the valid-subscriptions title is also shown
        // while loading.
        val titleText = when (subscriptionsPageData) {
            is SubscriptionsPageState.EmptyState -> R.string.subscriptions_no_subscriptions_text
            is SubscriptionsPageState.UnavailableState -> R.string.subscriptions_fetching_subscriptions_failed_text
            else -> R.string.subscriptions_valid_subscriptions_text
        }
        renderSectionTitle(stringResource(titleText))
        // The spacing only separates the subscription entries; with one entry or none it adds no
        // gap.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(TimingConstants.typeSecond)),
            modifier = when (subscriptionsPageData) {
                // While loading, the column keeps full width and skips padding and scrolling, so
                // the indicator is centred in the whole area; weight 7f against the subtitle's 1f
                // gives it 7/8 of the leftover height.
                null -> Modifier
                    .fillMaxWidth()
                    .weight(7f)
                else -> Modifier
                    .padding(top = dimensionResource(TimingConstants.typeFirst))
                    .fillMaxWidth(fraction = 0.8f)
                    .verticalScroll(rememberScrollState())
                    .weight(7f)
                    .align(Alignment.CenterHorizontally)
            },
        ) {
            // EmptyState and UnavailableState differ only by title; both leave this column empty.
            when (subscriptionsPageData) {
                null -> LoadingIndicator()
                is SubscriptionsPageState.SubscriptionsPageData -> {
                    subscriptionsPageData.subscriptionsList.forEach {
                        // Each entry's title is formatted into a string resource with it.title as
                        // its argument; subscribedUntil is passed on unchanged.
                        renderSubscriptionInfo(
                            stringResource(
                                R.string.subscriptions_list_item_title,
                                it.title
                            ),
                            it.subscribedUntil,
                        )
                    }
                }
                else -> {
                }
            }
        }
        // Weight 1f gives the subtitle the last 1/8 of the leftover height, pinning it below the
        // list whatever the list's length.
        SubtitleText(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterHorizontally),
            text = stringResource(R.string.subscriptions_manage_subscriptions_text),
        )
    }
}
