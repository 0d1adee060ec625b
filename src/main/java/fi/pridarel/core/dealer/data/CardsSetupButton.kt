/*
 * Pairs a card setup button's optional label with the link it opens.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsSetupButton(
        val link: CardsSetupButtonLink,
        val label: String?
)
