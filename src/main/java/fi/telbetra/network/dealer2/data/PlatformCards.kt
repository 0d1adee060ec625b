/*
 * Groups a list of saved cards with a title and button text.
 */
package fi.telbetra.network.dealer2.data

class PlatformCards(
    val title: String,
    val buttonText: String,
    val cards: List<PlatformCard>
)
