/*
 * Serializable audio stream record with id, type and attributes, wrapped into a Playable.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep

import java.io.Serializable

import o7.Playable

@Keep
data class OpalAudioStream(
    val id: Int,
    val type: String,
    val attributes: OpalAudioStreamAttributes,
) : Serializable {
    fun toPlayable() = Playable(this)
}
