/*
 * Card setup reply data: a publishable key and the setup button to show.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsSetupResponseData(
    val key_publishable: String,
    val button: CardsSetupButton
)
