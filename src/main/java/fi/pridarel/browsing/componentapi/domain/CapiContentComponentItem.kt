/*
 * Holds one content entry's title, label, image flag, media, body, an optional link and optional
 * nested card items.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContentComponentItem(
        val title: String,
        val label: String,
        val roundedImage: Boolean,
        val media: CapiContentMedia,
        val body: CapiContentBody,
        val link: CapiContentLink?,
        val items: List<CapiCardItem>?) : CapiContentItem()
