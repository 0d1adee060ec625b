/*
 * Wraps OpalApi with fixed filter queries and the stored apiKey, returning the data list for
 * suspend calls. Failures in those calls propagate to the caller, while the Rx path turns failures
 * into a failed response.
 */
package fi.pridarel.core.opal.api

import fi.pridarel.core.opal.domain.OpalResponse
import fi.pridarel.core.opal.domain.OpalVideo

import io.reactivex.Observable as p_2

class OpalApiRepository(private val opalApi: OpalApi, private val apiKey: String) {

    /**
     * The throwable is ignored; every error maps to the same OpalResponse.failed() value.
     */
    private fun Throwable.fallbackOnError(): OpalResponse<OpalVideo> {
        return OpalResponse.failed()
    }

    /**
     * page[limit] 2000 is set in the map, so series lookups ask for up to 2000 items in one page.
     */
    suspend fun getAllSeries(): List<OpalVideo> {
        val query = mapOf(
            "filter[counts.total:ge]" to "1",
            "filter[targets:and]" to "ruutu",
            "page[limit]" to "2000")
        return opalApi.getSeries(query, apiKey).data
    }

    suspend fun getAllVideos(): List<OpalVideo> {
        val query = mapOf(
            "filter[internal_class:in]" to "6",
            "page[limit]" to "2000")
        return opalApi.fetchVideos(query, apiKey).data
    }

    /**
     * parentIds is sent unchanged, so the caller formats the id list itself. The stream emits one
     * response, or a failed one on error, and never signals an error.
     */
    fun getVideosByParentIds(parentIds: String): p_2<OpalResponse<OpalVideo>> {
        val query = mapOf("filter[parent_id:in]" to parentIds)
        return opalApi.getVideos(query, apiKey = apiKey)
            .onErrorReturn { it.fallbackOnError() }
            .toObservable()
    }

}
