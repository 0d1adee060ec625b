/*
 * Extra book metadata, where Gson's SerializedName (imported as c_2) maps hyphenated JSON keys to
 * properties.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * Only category and description are nullable; every field has a default (empty string or false).
 */
@Keep
data class Extra(
    @c_2("thema-categories")
    val category: String? = "",
    val description: String? = "",
    @c_2("audiobook-isbn")
    val audiobook_isbn: String = "",
    @c_2("published-year")
    val published_year: String = "",
    @c_2("audiobook-length")
    val audiobook_length: String = "",
    @c_2("audiobook-narrator")
    val audiobook_narrator: String = "",
    val is_podcast: Boolean = false
): Serializable
