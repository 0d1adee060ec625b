/*
 * Optional image maps whose string keys are converted through ImageKey.parseSize on request.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

import fk.ImageKey

import java.io.Serializable

@Keep
data class OpalAudioStreamImages(
        val main: Map<String, String>?,
        val square: Map<String, String>?
) : Serializable {
        /**
         * A null map yields null, and keys parsing to the same size keep the later entry.
         */
        fun mainImages() = main?.mapKeys { ImageKey.parseSize(it.key) }
        fun squareImages() = square?.mapKeys { ImageKey.parseSize(it.key) }
}
