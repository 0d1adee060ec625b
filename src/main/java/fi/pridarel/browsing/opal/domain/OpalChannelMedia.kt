/*
 * Serializable wrapper that ties a channel to its non-null OpalChannelImages.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalChannelMedia(
    val images: OpalChannelImages
) : Serializable
