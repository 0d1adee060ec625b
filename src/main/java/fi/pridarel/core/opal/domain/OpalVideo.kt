/*
 * Pairs a video id and type with an Attributes value, serializable as a whole.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalVideo(
    val id: String,
    val type: String,
    val attributes: Attributes
) : Serializable
