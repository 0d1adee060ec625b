package app.briveria

import fi.pridarel.core.briveria.BriveRiaToken
import io.reactivex.Single
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The OVP auth API: gives the OVP token for a user token. */
interface BriveRiaApi {
    @POST("v1/token")
    fun getToken(
        @Header("Authorization") userAuthorization: String,
        @Query("networkOperator") networkOperator: String,
        @Query("service") serviceName: String,
    ): Single<BriveRiaToken>
}
