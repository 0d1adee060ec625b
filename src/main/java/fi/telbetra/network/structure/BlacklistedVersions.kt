/*
 * Carries blacklisted version names, integer version codes and a notification text; each field
 * defaults to empty, and names and codes are separate lists.
 */
package fi.telbetra.network.structure

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
class BlacklistedVersions(
    @SerializedName("notification_text") val notificationText: String = "",
    @SerializedName("version_number") val versionNumber: List<String> = emptyList(),
    @SerializedName("version_code") val versionCodes: List<Int> = emptyList(),
)
