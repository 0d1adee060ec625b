/*
 * Holds a nullable string-to-string thumbnail map, kept as a Serializable value.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MccMediaImages(
        val thumbnail: Map<String,String>?
) : Serializable
