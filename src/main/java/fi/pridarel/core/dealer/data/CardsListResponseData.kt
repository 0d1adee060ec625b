/*
 * Wraps the optional platform card set carried in a card list reply.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsListResponseData(
    val platformCards: PlatformCards?
)
