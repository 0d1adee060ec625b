/*
 * Serializable label, given either as whole text or as image, alt and text parts, and reduced to
 * one accessibility string.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Label(
    val labelParts: List<Part>,
    val text: String?,
    val icon: String?,
    val pageId: String?,
    val descriptionText: String?,
    val descriptionImage: String?,
) {
    fun accessibilityLabel(): String {
        // Text wins; otherwise the parts are joined as "text alt" with nulls left blank, so a lone
        // part with text "Go" gives "Go ".
        return this.text ?: this.labelParts.joinToString(" ") { "${it.text ?: ""} ${it.alt ?: ""}" }
    }

    @Serializable
    data class Part(val image: String? = null, val alt: String? = null, val text: String? = null)

}
