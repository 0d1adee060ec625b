package unnamed

import androidx.annotation.Keep
import json.JsonKey

/**
 * Version numbers are held as strings; defaults are empty text and list.
 */
@Keep
data class BlacklistedVersions(
    @JsonKey("notification_text")
    val notificationText: String = "",
    @JsonKey("version_number")
    val versionNumber: List<String> = listOf()
)
