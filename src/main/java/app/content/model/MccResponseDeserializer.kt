package app.content.model

import com.google.gson.JsonDeserializer
import fi.pridarel.core.mcc.MccResponse

object MccResponseDeserializer {
    /** A body with "clip" is a Video, one with "media" a VideoStream; anything else is an Error. */
    val mccDeserializer = JsonDeserializer<MccResponse> { json, _, context ->
        val body = json.asJsonObject
        when {
            body.has("clip") -> context.deserialize<MccResponse>(body, MccResponse.Video::class.java)
            body.has("media") -> context.deserialize<MccResponse>(body, MccResponse.VideoStream::class.java)
            else -> context.deserialize<MccResponse>(body, MccResponse.Error::class.java)
        }
    }
}
