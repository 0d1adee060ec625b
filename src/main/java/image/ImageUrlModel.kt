package image

import fk.ImageKey

/**
 * An image in several sizes, handed to Glide as the model to load.
 */
data class ImageUrlModel(val images: Map<ImageKey, String>)
