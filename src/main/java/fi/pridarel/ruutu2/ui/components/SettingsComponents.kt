/*
 * Compose building blocks for settings screens: headers, action text, navigation rows, description
 * rows, toggle rows and a column of legal links. The rows fill the width and share 16 by 12 dp
 * padding. They hold no state of their own: the caller passes every value and click handler, and a
 * toggle shows only the state it is given.
 */
package fi.pridarel.ruutu2.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import fi.pridarel.ruutu2.ui.theme.AppTheme

@Composable
fun HeaderText(text: String) {
    Text(text = text, style = AppTheme.extendedTypography.titleText, modifier = Modifier.padding(16.dp))
}

@Composable
fun ActionText(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area also takes the tap.
    Text(
        text = text,
        style = AppTheme.extendedTypography.boldBody1,
        color = MaterialTheme.colors.secondaryVariant,
        modifier = Modifier.clickable(onClick = onClick).padding(8.dp)
    )
}

/** A tappable row with an arrow; darkModeOn false greys the title out. */
@Composable
fun IconRow(
    title: String = "",
    onClick: () -> Unit,
    iconDescription: String? = null,
    indicatorText: String? = null,
    darkModeOn: Boolean = true,
    headerText: String = title,
    isExternalPageLink: Boolean = false,
    externalPageLinkIconDescription: String? = iconDescription,
) {
    // The clickable modifier precedes padding, so the whole padded row reacts to a tap, not just
    // its content.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // headerText defaults to title, so callers may pass either; the weight takes the remaining
        // width and pushes the badge and icon to the end.
        Text(
            text = headerText,
            color = if (darkModeOn) MaterialTheme.colors.onBackground else AppTheme.extendedColors.grayTextColor,
            modifier = Modifier.weight(1f)
        )
        // A null, empty or blank indicatorText shows no badge; a value such as "3" is drawn on a
        // circle-shaped background.
        if (!indicatorText.isNullOrBlank()) {
            Text(
                text = indicatorText,
                style = AppTheme.extendedTypography.smallDescriptionText,
                color = MaterialTheme.colors.onPrimary,
                modifier = Modifier.background(MaterialTheme.colors.secondaryVariant, CircleShape)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
        // An external link swaps the arrow for an exit icon, and its description defaults to
        // iconDescription unless one is given for the link.
        Icon(
            imageVector = if (isExternalPageLink) Icons.Filled.ExitToApp else Icons.Filled.KeyboardArrowRight,
            contentDescription = if (isExternalPageLink) externalPageLinkIconDescription else iconDescription
        )
    }
}

/** A description, under a header when given; tappable when onClick is given. */
@Composable
fun DescriptionRow(description: String, headerText: String? = null, onClick: (() -> Unit)? = null) {
    // clickable is added only when onClick is non-null, so a row without a handler takes no taps
    // or click semantics.
    Column(
        modifier = Modifier.fillMaxWidth()
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // With no headerText only the grey description is drawn.
        headerText?.let { Text(text = it, style = AppTheme.extendedTypography.boldBody1) }
        Text(
            text = description,
            style = AppTheme.extendedTypography.smallDescriptionText,
            color = AppTheme.extendedColors.grayTextColor
        )
    }
}

@Composable
fun ToggleRow(isToggleStateOn: Boolean, onClick: () -> Unit, headerText: String, description: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = headerText, style = AppTheme.extendedTypography.boldBody1)
            Text(
                text = description,
                style = AppTheme.extendedTypography.smallDescriptionText,
                color = AppTheme.extendedColors.grayTextColor
            )
        }
        // The switch ignores the new value and just calls onClick, so the caller must flip
        // isToggleStateOn itself; tapping the row or the switch has the same effect.
        Switch(checked = isToggleStateOn, onCheckedChange = { onClick() })
    }
}

@Composable
fun LinkColumn(
    termsOfServiceLinkText: String,
    onClickedTermsOfService: () -> Unit,
    termsOfOrderLinkText: String,
    onClickedTermsOfOrder: () -> Unit,
    privacyPolicyLinkText: String,
    onClickedPrivacyPolicy: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Pairs each link text with its handler and draws the three links in this order, each
        // underlined and clickable with 4 dp padding.
        listOf(
            termsOfServiceLinkText to onClickedTermsOfService,
            termsOfOrderLinkText to onClickedTermsOfOrder,
            privacyPolicyLinkText to onClickedPrivacyPolicy,
        ).forEach { (text, onClick) ->
            Text(
                text = text,
                style = AppTheme.extendedTypography.smallDescriptionText,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable(onClick = onClick).padding(4.dp)
            )
        }
    }
}
