/*
 * Declares the Retrofit endpoints for pages, components and paywalls. The page and component
 * lookups are suspend functions, while getPage and both paywall calls return RxJava Singles that
 * run only when subscribed. Retrofit leaves null offset, limit or access token values out of the
 * query string.
 */
package fi.pridarel.browsing.componentapi.api

import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.core.dealer.data.CapiPaywall2Response
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import io.reactivex.Single as v_2
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ComponentApi {
    @GET("v2/{pageType}/{id}")
    suspend fun getPageByType(
        @Path("pageType") pageType: String,
        @Path("id") componentId: String,
        @QueryMap params: Map<String, String>,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
    ): CapiV2Page

    @GET
    suspend fun fetchComponent(
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
    ): CapiV2Component

    @GET("v2/page/{id}")
    fun getPage(
        @Path("id") componentId: String,
        @QueryMap params: Map<String, String>,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
    ): v_2<CapiV2Page>

    @GET("v2/paywall")
    fun getPaywall(
        @Query("id") id: String,
        @Query("type") type: String,
        @Query("user_access_token") accessToken: String?,
        @Query("client") client: String,
        @Query("app") app: String
    ): v_2<CapiPaywallResponse>

    @GET
    fun fetchPaywall2(
        @Url url: String,
        @Query("user_access_token") accessToken: String?,
        @Query("client") client: String,
        @Query("app") app: String
    ): v_2<CapiPaywall2Response>
}
