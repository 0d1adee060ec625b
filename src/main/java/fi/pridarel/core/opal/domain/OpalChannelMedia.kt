/*
 * Serializable wrapper linking channel attributes to their OpalChannelImages.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalChannelMedia(
    val images: OpalChannelImages,
) : Serializable
