package images

import fk.ImageKey

/** Picks from an item's images (keyed by size) the one to show at a given size. */
class ImageUrlResolver(private val images: Map<ImageKey, String>) {
    /** The smallest image at least as wide as asked, else the widest; "" when there is none. */
    fun resolve(width: Int, height: Int): String =
        (images.entries.filter { it.key.width >= width }.minByOrNull { it.key.width } ?: images.entries.maxByOrNull { it.key.width })?.value ?: ""
}
