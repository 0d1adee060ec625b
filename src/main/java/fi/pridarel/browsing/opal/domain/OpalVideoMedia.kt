/*
 * Serializable wrapper that exposes a video's image maps through OpalVideoImages.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalVideoMedia(
    val images: OpalVideoImages
) : Serializable {

}
