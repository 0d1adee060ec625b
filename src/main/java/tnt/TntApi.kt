package tnt

import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.MessageReadBody
import fi.pridarel.notifications.domain.MessagesResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** TNT push campaigns: the user's campaign messages and marking one read. */
interface TntApi {
    @GET("apps/{appName}/messages")
    fun getMessages(
        @Header("Authorization") bearerToken: String,
        @Path("appName") appName: String,
        @Query("campaignsType") campaignsType: String,
    ): Single<MessagesResponse>

    @POST("apps/{appName}/messages/{campaignId}/read")
    fun setMessageRead(
        @Header("Authorization") bearerToken: String,
        @Path("appName") appName: String,
        @Path("campaignId") campaignId: String,
        @Body messageReadBody: MessageReadBody,
    ): Single<MessageEnvelope>
}
