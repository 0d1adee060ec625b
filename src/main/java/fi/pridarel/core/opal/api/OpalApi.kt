/*
 * Retrofit GET declarations for the v1/videos and v1/series endpoints. Each call merges
 * caller-built query parameters with an apiKey parameter. Videos can be fetched by coroutine or as
 * an RxJava Single.
 */
package fi.pridarel.core.opal.api

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

import fi.pridarel.core.opal.domain.OpalResponse
import fi.pridarel.core.opal.domain.OpalVideo

import io.reactivex.Single as v_2

interface OpalApi {

    @GET("v1/videos")
    suspend fun fetchVideos(@QueryMap params: Map<String, String>, @Query("apiKey") apiKey: String): OpalResponse<OpalVideo>
    /**
     * page[limit] defaults to 100 and is sent alongside whatever the params map holds.
     */
    @GET("v1/videos")
    fun getVideos(@QueryMap params: Map<String, String>, @Query("page[limit]") pageSize: Int = 100, @Query("apiKey") apiKey: String): v_2<OpalResponse<OpalVideo>>

    @GET("v1/series")
    suspend fun getSeries(@QueryMap params: Map<String, String>, @Query("apiKey") apiKey: String): OpalResponse<OpalVideo>

}
