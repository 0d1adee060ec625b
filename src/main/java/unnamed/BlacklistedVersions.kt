/*
 * Holds a notification text and a list of version numbers as strings, each under a snake_case key.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
data class BlacklistedVersions(
    @JsonKey("notification_text")
    val notificationText: String = "",
    @JsonKey("version_number")
    val versionNumber: List<String> = listOf()
)
