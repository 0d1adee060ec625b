/*
 * Holds main and square image maps keyed by size text and converts each into a map keyed by Size;
 * a null map gives null, not an empty map.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep

import java.io.Serializable

import q8.Size

@Keep
data class OpalAudioStreamImages(
    val main: Map<String, String>?,
    val square: Map<String, String>?,
) : Serializable {
    fun mainImages(): Map<Size, String>? {
        val images = this.main ?: return null

        // LinkedHashMap keeps the source order; if two keys parse to equal Size values, the later
        // value replaces the earlier.
        val mapped = LinkedHashMap<Size, String>(images.size)
        images.forEach {
            val size = Size.parseSize(it.key)
            mapped[size] = it.value
        }

        return mapped
    }

    fun squareImages(): Map<Size, String>? {
        val images = this.square ?: return null

        val mapped = LinkedHashMap<Size, String>(images.size)
        images.forEach {
            val size = Size.parseSize(it.key)
            mapped[size] = it.value
        }

        return mapped
    }
}
