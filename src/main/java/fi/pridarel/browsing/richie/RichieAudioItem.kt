/*
 * One Serializable audio entry: its url, with separate duration and length values.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RichieAudioItem (
    val url: String,
    val duration: Long,
    val length: Long
): Serializable
