/*
 * Holds the app list and response metadata; absent keys keep their defaults.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

/**
 * An empty apps list makes AppBehaviourConfig.from fall back to defaults.
 */
@Keep
data class Apps(
    val apps: List<App> = listOf(),
    @JsonKey("content_last_modified")
    val contentLastModified: String = "",
    val debug: List<String> = listOf(),
    val modified: String = "",
    @JsonKey("request_parameters")
    val requestParameters: RequestParameters = RequestParameters()
)
