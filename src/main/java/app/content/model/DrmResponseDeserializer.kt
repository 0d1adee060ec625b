package app.content.model

import com.google.gson.JsonDeserializer
import fi.pridarel.core.mcc.DrmResponse

object DrmResponseDeserializer {
    /** A body with "emp" carries the DRM tokens; anything else is an Error. */
    val drmDeserializer = JsonDeserializer<DrmResponse> { json, _, context ->
        val body = json.asJsonObject
        if (body.has("emp")) {
            context.deserialize<DrmResponse>(body, DrmResponse.Drm::class.java)
        } else {
            context.deserialize<DrmResponse>(body, DrmResponse.Error::class.java)
        }
    }
}
