/*
 * Serializable wrapper that carries one video's image set.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalVideoMedia(val images: OpalVideoImages) : Serializable
