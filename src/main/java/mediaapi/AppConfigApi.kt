package mediaapi

import fi.pridarel.core.gatling.v2.MenuResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import unnamed.AppConfigResponse

/** Structure API: app configuration and navigation menus, per client. */
interface AppConfigApi {
    @GET("apps/v1/")
    fun fetchAppConfigCall(@Query("clients") client: String): Single<AppConfigResponse>

    @GET("apps/v1/")
    suspend fun fetchAppConfig(@Query("clients") client: String): AppConfigResponse

    @GET("navigation/")
    suspend fun fetchMenu(@Query("clients") client: String, @Query("menu_name") menuName: String): MenuResponse
}
