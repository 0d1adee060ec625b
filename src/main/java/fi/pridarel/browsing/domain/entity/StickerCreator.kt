/*
 * Rebuilds a Sticker from a Parcel by reading the size-prefixed images map, then the label, then
 * the comboImages map, in the same order Sticker.writeToParcel writes them.
 */
package fi.pridarel.browsing.domain.entity

import android.os.Parcel
import android.os.Parcelable

class StickerCreator : Parcelable.Creator<Sticker> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): Sticker {
        val imagesSize = source.readInt()
        // LinkedHashMap keeps the written order, and a repeated key keeps its last value.
        val images = LinkedHashMap<String?, String?>(imagesSize)
        repeat(imagesSize) {
            images[source.readString()] = source.readString()
        }
        // Throws if the parcel holds a null label.
        val label = source.readString()!!
        val comboImagesSize = source.readInt()
        val comboImages = LinkedHashMap<String?, String?>(comboImagesSize)
        repeat(comboImagesSize) {
            comboImages[source.readString()] = source.readString()
        }
        return Sticker(
            images as Map<String, String>,
            label,
            comboImages as Map<String, String>
        )
    }

    override fun newArray(size: Int): Array<Sticker?> = arrayOfNulls(size)
}
