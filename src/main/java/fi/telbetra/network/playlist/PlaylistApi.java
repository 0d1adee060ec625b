/*
 * Declares the playlist GET endpoint twice with identical query parameters. One form delivers the
 * result through a Continuation, and the other returns a Call to run directly.
 */
package fi.telbetra.network.playlist;

import Le.Call;

import Og.GET;
import Og.Headers;
import Og.Query;

import rf.Continuation;

public interface PlaylistApi {

    /**
     * Limit, distinct and next_token use boxed types, so callers can pass null for any of them.
     */
    @GET("playlist")
    @Headers("Content-Type: application/json")
    Object getPlaylist(@Query("channel") String channel, @Query("limit") Integer limit,
            @Query("distinct") Boolean distinct, @Query("next_token") Integer nextToken,
            Continuation<? super PlaylistResponse> continuation);

    @GET("playlist")
    @Headers("Content-Type: application/json")
    Call<PlaylistResponse> getPlaylistSingle(@Query("channel") String channel, @Query("limit") Integer limit,
            @Query("distinct") Boolean distinct, @Query("next_token") Integer nextToken);
}
