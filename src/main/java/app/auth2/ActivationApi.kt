package app.auth2

import fi.pridarel.core.briveria.TokenResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/** The identity API (fenravo gateway): user tokens and device activation codes. */
interface ActivationApi {
    @FormUrlEncoded
    @POST("identity/v1/token/refresh")
    fun refreshToken(@Field("refresh_token") refreshToken: String): Single<TokenResponse>

    @FormUrlEncoded
    @POST("identity/v1/activation")
    fun activate(
        @Header("Authorization") authorization: String,
        @Field("code") code: String,
    ): Completable
}
