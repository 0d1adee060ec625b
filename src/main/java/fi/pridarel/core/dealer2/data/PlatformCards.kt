/*
 * Groups saved PlatformCard entries under a title and a button text.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class PlatformCards(
    val title: String,
    val buttonText: String,
    val cards: List<PlatformCard>,
)
