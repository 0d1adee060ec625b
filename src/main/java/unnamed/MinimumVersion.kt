/*
 * Pairs a minimum version number, kept as text, with the error text from JSON.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class MinimumVersion(
    @c_2("error_text")
    val errorText: String = "",
    @c_2("version_number")
    val versionNumber: String = ""
)
