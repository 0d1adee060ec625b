/*
 * Pairs a message with a token, both declared as non-null strings.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class RichieDeviceTokenResponse (
        val message: String,
        val token: String
)
