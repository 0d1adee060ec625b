package mediaapi

import fi.pridarel.core.gatling.data.GatlingSeriesResponse
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** Dynamic Gatling (COS) API: callers pass full listing URLs; the api key goes as a query parameter. */
interface ApiKeyApi {
    @GET
    fun fetchCall(@Url url: String, @Query("apiKey") apiKey: String): Single<ResponseBody>

    @GET
    suspend fun fetchBody(@Url url: String, @Query("apiKey") apiKey: String): ResponseBody

    @GET
    suspend fun fetchSeries(@Url url: String, @Query("apiKey") apiKey: String): GatlingSeriesResponse
}
