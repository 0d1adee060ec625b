/*
 * Serializable book record whose share link is not stored but rebuilt from the attributes'
 * url_alias on every read.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalBook(
    val id: String,
    val type: String,
    val attributes: OpalBookAttributes
) : Serializable {
    val shareUrl: String
        get() = "https://audio.example/kirja/${attributes.url_alias}"
}
