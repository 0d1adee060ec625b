/*
 * Wraps a list of book categories; the shared LOAD_FAILED instance holds an empty list.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiBookCategoriesResponse(
    val categories: List<CapiBookCategory>
) {
    companion object {
        val LOAD_FAILED = CapiBookCategoriesResponse(emptyList())
    }
}
