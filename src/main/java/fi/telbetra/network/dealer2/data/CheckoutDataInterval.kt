/*
 * Holds one billing interval option for checkout, with an amount, length, display text and price
 * type.
 */
package fi.telbetra.network.dealer2.data

class CheckoutDataInterval(
    val amount: Int,
    val length: Int,
    val text: String,
    val priceType: String
) {
}
