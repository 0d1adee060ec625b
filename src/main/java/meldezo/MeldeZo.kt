/*
 * Retrofit service for the dealer API, where each call sends the API key as a query parameter and
 * the Authorization header exactly as given, returning one RxJava Single.
 */
package meldezo

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import fi.pridarel.core.dealer2.data.CheckoutRequestBody
import fi.pridarel.core.dealer2.data.CheckoutResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import io.reactivex.Single

interface MeldeZo {
    @GET("api/v2/status/me")
    fun getDealerStatus(
        @Query("apiKey") apiKey: String,
        @Header("Authorization") bearerToken: String,
    ): Single<DealerStatusResponse>

    /**
     * The body is serialized by whatever converter the Retrofit instance is built with.
     */
    @POST("api/v2/checkout")
    fun postCheckout(
        @Query("apiKey") apiKey: String,
        @Header("Authorization") bearerToken: String,
        @Body requestBody: CheckoutRequestBody,
    ): Single<CheckoutResponse>
}
