/*
 * Declares two POST endpoints. Each passes the caller's Authorization header unchanged and
 * delivers a DeviceTokenResponse through its trailing Continuation.
 */
package fi.telbetra.network.device;

import Og.Header;
import Og.POST;
import Og.Query;

import rf.Continuation;

public interface DeviceApi {

    @POST("v1/refresh")
    Object refreshDeviceToken(@Header("Authorization") String authorization,
            Continuation<? super DeviceTokenResponse> continuation);

    /**
     * Registration sends contentId, deviceId and deviceName as query parameters, since the request
     * has no body parameter.
     */
    @POST("v1/token")
    Object registerDeviceToken(@Header("Authorization") String authorization, @Query("contentId") String contentId,
            @Query("deviceId") String deviceId, @Query("deviceName") String deviceName,
            Continuation<? super DeviceTokenResponse> continuation);
}
