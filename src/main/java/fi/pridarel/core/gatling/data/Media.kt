/*
 * Wraps the series images, whose square and thumbnail maps getImages reads.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

@Keep
data class Media(
    val images: CapiV2Images
)
