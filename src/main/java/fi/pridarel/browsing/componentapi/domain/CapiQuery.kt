package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

/**
 * An API query: a URL and its parameters.
 */
@Keep
data class CapiQuery(
    val url: String,
    val params: Map<String, String>
)
