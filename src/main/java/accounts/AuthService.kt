package accounts

import fi.pridarel.core.briveria.TokenResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/** The mobile identity API (fenravo gateway): signs users in and out. */
interface AuthService {
    @POST("identity/v1/login")
    fun login(@Body credentials: Map<String, String>): Single<TokenResponse>

    /** Exchanges the code that the login page hands to its "authorized" redirect. */
    @FormUrlEncoded
    @POST("identity/v1/sso/token")
    fun exchangeSsoCode(@Field("code") code: String, @Field("state") state: String): Single<TokenResponse>

    @POST("identity/v1/social")
    fun loginSocial(@Body login: Map<String, String>): Single<TokenResponse>

    @POST("identity/v1/logout")
    fun logout(@Header("Authorization") authorization: String): Completable
}
