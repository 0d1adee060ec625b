/*
 * Retrofit interface for a history service in which the "type" path segment selects the
 * collection, and each call sends the given Authorization header value unchanged. getHistory reads
 * a page of items, while trackProgress and finishItem post a HistoryItemBody for one item id; all
 * three return an RxJava Observable of HistoryResponse.
 */
package history

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import fi.pridarel.core.history.HistoryItemBody
import fi.pridarel.core.history.HistoryResponse
import io.reactivex.Observable

public interface HistoryApi {
    /**
     * Retrofit leaves null query values out of the URL; the defaults ask for up to 5000 items from
     * offset 0, sorted by "updated", with hidden items excluded.
     */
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

    /**
     * Both POST endpoints share the same shape and differ only in the final path segment.
     */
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
