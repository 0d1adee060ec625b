/*
 * Holds a card's brand, last four digits and a label suffix.
 */
package fi.telbetra.network.dealer2.data

class PaywallCard(
    val labelSuffix: String,
    val brand: String,
    val lastFour: String
)
