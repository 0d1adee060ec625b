/*
 * Models a card list reply: message, status, numeric code, success flag and optional card data.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsListResponse(
    val message: String?,
    val status: String,
    val code: Int,
    val success: Boolean,
    val data: CardsListResponseData?,

) {

    companion object {
        /**
         * Placeholder reply: code -1, success false, blank texts and no cards.
         */
        private val EMPTY = CardsListResponse(
            "", "", -1, false,
            CardsListResponseData(
                platformCards = PlatformCards(
                    "", "", emptyList()
                )
            )
        )
    }

}
