/*
 * Pairs a recommended version number string with notification text, both read from snake_case JSON
 * keys.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class RecommendedVersion(
    @c_2("notification_text")
    val notificationText: String = "",
    @c_2("version_number")
    val versionNumber: String = ""
)
