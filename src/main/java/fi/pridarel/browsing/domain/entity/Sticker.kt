/*
 * Holds a sticker's image URLs in maps keyed by size name, plus a label, and is serialized with
 * kotlinx and parcelled by hand. writeToParcel writes fields in the order StickerCreator reads
 * them back, so the two must change together.
 */
package fi.pridarel.browsing.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Sticker(
    val images: Map<String, String> = emptyMap(),
    val label: String,
    val comboImages: Map<String, String>
) : Parcelable {

    val comboImage get() = comboImages[ORIGINAL]

    // Smallest available image first; falls back to the label when there are no images
    val stickerUrl: String
        get() = if (images.isEmpty())
            /**
             * If images is non-empty but has none of the five known keys, the result is an empty
             * string, not the label.
             */
            label
        else
            images[SIZE1]
                ?: images[SIZE2]
                ?: images[SIZE3]
                ?: images[SIZE4]
                ?: images[ORIGINAL]
                ?: ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each map is written as its size, then key/value pairs, so the reader knows how many
        // pairs follow.
        dest.writeInt(images.size)
        images.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeString(label)
        dest.writeInt(comboImages.size)
        comboImages.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = StickerCreator()

        private const val ORIGINAL = "original"
        private const val SIZE1 = "size1"
        private const val SIZE2 = "size2"
        private const val SIZE3 = "size3"
        private const val SIZE4 = "size4"
    }
}
