package app.auth2

import fi.pridarel.core.briveria.TokenResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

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

    /** A code for a TV to show; a phone signed in to the account activates it. */
    @POST("identity/v1/activation/code")
    fun requestCode(): Single<ActivationCode>

    /** 202 while the code waits for a phone, then (once) 200 with the user token. */
    @GET("identity/v1/activation/code/{code}")
    fun pollCode(@Path("code") code: String): Single<Response<TokenResponse>>
}

data class ActivationCode(val code: String, val expiresIn: Int, val interval: Int)
