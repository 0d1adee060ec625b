/*
 * Holds one audio stream entry: its id, type tag and attribute block.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalAudioStream(
    val id: Int,
    val type: String,
    val attributes: OpalAudioStreamAttributes
) :
    Serializable
