/*
 * Groups StreamUrl values by playback target; cast is required, the other four may be null.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MccMediaStreamUrls(
        val android: StreamUrl?,
        val audioHls: StreamUrl?,
        val audioMp3: StreamUrl?,
        val http: StreamUrl?,
        val cast: StreamUrl
) : Serializable
