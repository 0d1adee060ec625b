/*
 * Declares Retrofit endpoints, each path scoped by an app name. They fetch campaign messages and
 * mark them read, register a device, and read or change per-device preference subscriptions.
 */
package tnt

import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.MessageReadBody
import fi.pridarel.notifications.domain.MessagesResponse
import fi.pridarel.notifications.domain.PreferenceSubscriptionStatus
import fi.pridarel.notifications.domain.PreferencesResponse
import fi.pridarel.notifications.domain.RegisterBody
import fi.pridarel.notifications.domain.SubscribeBody
import fi.pridarel.notifications.domain.UnSubscribeBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** TNT push service: campaign messages, device registration and notification preferences, per app. */
interface TntApi {
    /**
     * Only the two message endpoints send an Authorization header, and the caller passes its whole
     * value.
     */
    @GET("{appName}/messages")
    fun getMessages(
        @Header("Authorization") bearerToken: String,
        @Path("appName") appName: String,
        @Query("campaigns_type") campaignsType: String,
    ): Single<MessagesResponse>

    /**
     * The campaignId fills the path segment, the body describes the read, and the reply is a
     * MessageEnvelope.
     */
    @POST("{appName}/messages/{campaignId}/read")
    fun setMessageRead(
        @Header("Authorization") bearerToken: String,
        @Path("appName") appName: String,
        @Path("campaignId") campaignId: String,
        @Body messageReadBody: MessageReadBody,
    ): Single<MessageEnvelope>

    /**
     * The Completable carries no body, so registration reports only completion or an error.
     */
    @POST("{appName}/devices/register")
    fun registerDevice(@Path("appName") appName: String, @Body registerBody: RegisterBody): Completable

    /**
     * Preferences are selected by the device id query parameter, not by a user token.
     */
    @GET("{appName}/preferences")
    fun getPreferences(@Path("appName") appName: String, @Query("device_id") deviceId: String): Single<PreferencesResponse>

    /**
     * Subscribe and unsubscribe share one shape: the preference name goes in the path, the device
     * id in the query, and both return a PreferenceSubscriptionStatus.
     */
    @POST("{appName}/preferences/{preference}/subscribe")
    fun subscribe(
        @Path("appName") appName: String,
        @Path("preference") preference: String,
        @Query("device_id") deviceId: String,
        @Body subscribeBody: SubscribeBody,
    ): Single<PreferenceSubscriptionStatus>

    @POST("{appName}/preferences/{preference}/unsubscribe")
    fun unsubscribe(
        @Path("appName") appName: String,
        @Path("preference") preference: String,
        @Query("device_id") deviceId: String,
        @Body unSubscribeBody: UnSubscribeBody,
    ): Single<PreferenceSubscriptionStatus>
}
