/*
 * Describes a paywall button: an icon, suffix, primary and dense flags, and its link, serializable
 * as a whole.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PaywallButton(
    val icon: String,
    val icon_suffix: Boolean,
    val primary: Boolean,
    val dense: Boolean,
    val link: PaywallButtonLink
) : Serializable
