package fk

/**
 * The size key of an image map: "1280x720" is 1280 wide and 720 high. A key that names no size
 * gives 0 x 0.
 */
data class ImageKey(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun parseSize(key: String): ImageKey {
            val size = key.split('x', 'X')
            return ImageKey(size[0].toIntOrNull() ?: 0, size.getOrNull(1)?.toIntOrNull() ?: 0)
        }

        fun create(key: String) = parseSize(key)

        fun from(key: String) = parseSize(key)
    }
}
