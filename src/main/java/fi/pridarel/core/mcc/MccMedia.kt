/*
 * Serializable bundle of a media item's image set and its stream URLs.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MccMedia(
        val images: MccMediaImages,
        val streamUrls: MccMediaStreamUrls
) : Serializable
