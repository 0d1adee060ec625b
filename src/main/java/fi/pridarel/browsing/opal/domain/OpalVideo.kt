/*
 * Serializable video record holding an id, a type string and Attributes.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalVideo(
    val id: String,
    val type: String,
    val attributes: Attributes
) : Serializable {

}
