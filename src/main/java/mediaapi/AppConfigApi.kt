package mediaapi

import fi.pridarel.core.gatling.v2.MenuResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import okhttp3.ResponseBody
import unnamed.AppConfigResponse

/** Structure API: app configuration and navigation menus, per client. */
interface AppConfigApi {
    @GET("apps/v1/")
    fun fetchAppConfigCall(@Query("clients") client: String): Single<AppConfigResponse>

    @GET("apps/v1/")
    suspend fun fetchAppConfig(@Query("clients") client: String): AppConfigResponse

    /** A page structure (its components) at [url]. */
    @GET
    fun fetchStructure(@Url url: String): Single<ResponseBody>

    @GET("navigation/")
    suspend fun fetchMenu(@Query("clients") client: String, @Query("menu_name") menuName: String): MenuResponse
}
