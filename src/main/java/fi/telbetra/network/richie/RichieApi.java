/*
 * Declares podcast-episode fetches, a device-token request and an analytics upload. The episode
 * path appears four times: as a Call or a Continuation-based method, each with and without a token
 * query parameter. Callers pick a method by call style and by whether they hold a token.
 */
package fi.telbetra.network.richie;

import Le.Call;
import Le.ResponseCall;

import Og.Body;
import Og.GET;
import Og.POST;
import Og.Path;
import Og.Query;

import eg.ResponseBody;

import rf.Continuation;

public interface RichieApi {

    @GET("books/feeds/v3/Pridarel/podcast_episode/{podcastEpisodeId}.json")
    Call<PodcastEpisodeResponse> getPodcastEpisode(@Path("podcastEpisodeId") String id);

    @GET("books/feeds/v3/Pridarel/podcast_episode/{podcastEpisodeId}.json")
    Call<PodcastEpisodeResponse> getPodcastEpisode(@Path("podcastEpisodeId") String id, @Query("token") String token);

    @GET("books/feeds/v3/Pridarel/podcast_episode/{podcastEpisodeId}.json")
    Object getPodcastEpisodeSuspend(@Path("podcastEpisodeId") String id, @Query("token") String token,
            Continuation<? super PodcastEpisodeResponse> continuation);

    @GET("books/feeds/v3/Pridarel/podcast_episode/{podcastEpisodeId}.json")
    Object getPodcastEpisodeSuspend(@Path("podcastEpisodeId") String id,
            Continuation<? super PodcastEpisodeResponse> continuation);

    /**
     * Sends no parameters or headers and delivers a RichieDeviceTokenResponse through the
     * continuation.
     */
    @GET("books/analytics-upload/v1/pridarel/new-token")
    Object getRichieDeviceToken(Continuation<? super RichieDeviceTokenResponse> continuation);

    /**
     * Sends the payload as the request body and returns a ResponseCall over the unparsed
     * ResponseBody.
     */
    @POST("books/analytics-upload/v1/pridarel")
    ResponseCall<ResponseBody> sendRichieAnalytics(@Body RichieAnalyticsPayload body);
}
