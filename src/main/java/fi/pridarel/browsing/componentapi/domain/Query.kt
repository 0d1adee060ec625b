/*
 * Holds a URL and its parameters, where null parameter values decode as empty strings.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter

@Keep
data class Query(
    @JsonAdapter(NullAsEmptyStringDeserializer::class)
    val params: Map<String, String> = mapOf(),
    val url: String = "",
)
