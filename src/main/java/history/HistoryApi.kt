package history

import dv.Body
import dv.GET
import dv.Header
import dv.POST
import dv.Path
import dv.Query
import fi.pridarel.core.history.HistoryItemBody
import fi.pridarel.core.history.HistoryResponse
import hn.Observable

public interface HistoryApi {
    @GET("v2/{type}")
     fun getHistory(
        @Header("Authorization") authApiToken: String,
        @Path("type") type: String,
        @Query("consumerService") consumerService: String,
        @Query("id") id: String? = null,
        @Query("finished") finished: Boolean? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 5000,
        @Query("seriesId") seriesId: String? = null,
        @Query("sortBy") sortBy: String = "updated",
        @Query("showHidden") showHidden: Boolean = false
    ): Observable<HistoryResponse>

    @POST("v2/{type}/{id}/track")
     fun trackProgress(
        @Header("Authorization") authApiToken: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Body requestBody: HistoryItemBody
    ): Observable<HistoryResponse>

    @POST("v2/{type}/{id}/finish")
     fun finishItem(
        @Header("Authorization") authApiToken: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Body requestBody: HistoryItemBody
    ): Observable<HistoryResponse>
}
