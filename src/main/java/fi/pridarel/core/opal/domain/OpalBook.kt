/*
 * One book record: id, type and attributes.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalBook(
    val id: String,
    val type: String,
    val attributes: OpalBookAttributes
) : Serializable {
    /**
     * Built on each read from url_alias; a null alias is appended as the text null.
     */
    val shareUrl: String
        get() = "https://app.example/kirja/" + attributes.url_alias
}
