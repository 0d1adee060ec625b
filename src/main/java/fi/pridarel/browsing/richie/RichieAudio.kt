/*
 * Serializable holder for a list of audio items; the list itself may be null.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RichieAudio (
    val items: List<RichieAudioItem>?
): Serializable
