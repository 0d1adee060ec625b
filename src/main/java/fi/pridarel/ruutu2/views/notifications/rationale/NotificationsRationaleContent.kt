/*
 * Lays out the notification-permission rationale screen as one centered column holding an image, a
 * title, a body text, a confirm button and a cancel button, from top to bottom. The screen keeps
 * no state of its own. Both buttons only call the lambdas the caller passes in, and these default
 * to doing nothing, so the layout can be shown without wiring.
 */
package fi.pridarel.ruutu2.views.notifications.rationale

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.thirdpresence.ruutu.R
import fi.pridarel.commonutils.ui.components.FadedTextButton
import fi.pridarel.commonutils.ui.components.SecondaryStyledText
import fi.pridarel.commonutils.ui.components.StyledText
import fi.pridarel.commonutils.ui.components.TextButton
import app.timing.TimingConstants

/**
 * The two callbacks come right after the modifier, confirm first and cancel second, so a caller
 * that passes them by position must keep that order.
 */
@Composable
fun RationaleContent(
    modifier: Modifier = Modifier,
    positiveBtnClick: () -> Unit = { },
    negativeBtnClick: () -> Unit = { },
) {
    // The caller's modifier is applied first and the 16 dp padding after it, so any size or
    // background the caller sets also covers the padded area. The gap between children is the
    // dimension resource whose id TimingConstants.getTypeThird() returns.
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement =
        Arrangement.spacedBy(
            dimensionResource(
                TimingConstants.getTypeThird()
            )
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_favorite_empty),
            contentDescription = ""
        )
        SecondaryStyledText(text = stringResource(id = R.string.notifications_rationale_title))
        StyledText(text = stringResource(id = R.string.notifications_rationale_body))

        // Tapping either button only runs its callback, and any permission request or dismissal is
        // left to the caller.
        TextButton(
            text = stringResource(id = R.string.notifications_rationale_positive_button),
            onClick = positiveBtnClick)

        FadedTextButton(
            text = stringResource(id = R.string.notifications_rationale_cancel_button),
            onClick = negativeBtnClick)
    }
}
