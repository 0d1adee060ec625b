/*
 * Retrofit endpoints that obtain a device token for one content id and refresh it; the request is
 * authorized by the caller's token, while refresh sends the device token itself.
 */
package playback

import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import fi.pridarel.player2.deviceapi.DeviceTokenResponse
import io.reactivex.Single

public interface DeviceTokenApi {

    @POST("v1/token")
     fun requestToken(
        @Header("Authorization") authToken: String,
        @Query("contentId") contentId: String,
        @Query("deviceId") deviceId: String?,
        @Query("deviceName") deviceName: String
    ): Single<DeviceTokenResponse>

    @POST("v1/refresh")
     fun refreshToken(@Header("Authorization") deviceToken: String): Single<DeviceTokenResponse>
}
