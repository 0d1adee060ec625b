/*
 * Picks the CapiUserLimitResponse subclass for a JSON object by whether it has an error key. It
 * lets the Gson context map the fields.
 */
@file:JvmName("CapiUserLimitResponseKt")

package fi.telbetra.network.dealer2.data

import com.google.gson.JsonDeserializer

val userLimitDeserializer = JsonDeserializer<CapiUserLimitResponse> { jsonElement, _, context ->
    val error = jsonElement.asJsonObject.has("error")
    if (!error) {
        context.deserialize<CapiUserLimitResponse.Success>(
            jsonElement.asJsonObject,
            CapiUserLimitResponse.Success::class.java
        )
    } else {
        context.deserialize<CapiUserLimitResponse.Error>(
            jsonElement.asJsonObject,
            CapiUserLimitResponse.Error::class.java
        )
    }
}
