package app.content.model

import fi.pridarel.core.mcc.MccResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** MCC: the media configuration (clip or live stream) of one media id. */
interface MccApi {
    @GET("v1/media/{id}")
    fun getMedia(@Path("id") id: String, @Header("Authorization") authorization: String?): Single<MccResponse>
}
