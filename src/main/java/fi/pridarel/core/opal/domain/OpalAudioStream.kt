/*
 * Serializable audio stream record that toPlayable wraps into an AudioStreamItem.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

import app.video.AudioStreamItem

import java.io.Serializable

@Keep
data class OpalAudioStream (
    val id: Int,
    val type: String,
    val attributes: OpalAudioStreamAttributes
) : Serializable {
    fun toPlayable() = AudioStreamItem(this)
}
