/*
 * Two icon shapes: a sport icon with only a title and image URL, and a normal icon with an id,
 * flags, descriptions, images and related ids.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
sealed class Icon {
    @Keep
    data class Sport(
        val title: String,
        val imageUrl: String,
    ): Icon()

    @Keep
    data class Normal(
        val id: String,
        val always_show: Boolean,
        val description: String,
        val images: Map<String, String> = emptyMap(),
        val name: String,
        val related_ids: List<String>,
    ): Icon()
}
