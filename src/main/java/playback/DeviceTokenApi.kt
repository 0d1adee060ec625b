package playback

import dv.Header
import dv.POST
import dv.Query
import fi.pridarel.player2.deviceapi.DeviceTokenResponse
import hn.Single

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
