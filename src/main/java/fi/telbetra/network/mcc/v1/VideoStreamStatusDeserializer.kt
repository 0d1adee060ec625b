/*
 * Maps a JSON value onto VideoStreamStatus by matching its value field.
 */
package fi.telbetra.network.mcc.v1

import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2

import java.lang.reflect.Type

class VideoStreamStatusDeserializer : k_2<VideoStreamStatus> {
    override fun deserialize(
        json: l_2?, typeOfT: Type, context: j_2
    ): VideoStreamStatus? {
        // A null element is matched as an empty string, and any unmatched text falls back to
        // UNDEFINED rather than null.
        return VideoStreamStatus.values().find { it.value == json?.t() ?: "" } ?: VideoStreamStatus.UNDEFINED
    }
}
