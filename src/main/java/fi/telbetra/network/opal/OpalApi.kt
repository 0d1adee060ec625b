/*
 * Declares the Retrofit GET endpoints of the remote content service, each under a v1 path, with
 * the response body deserialized into OpalResponse wrapping one domain type. Every method sends
 * apiKey as a query parameter. Most also take either fixed filter parameters or a queries map,
 * which Retrofit expands into one query parameter per entry. Several endpoints are declared more
 * than once and differ only in whether they suspend or return a u_2 or o_2 wrapper, so callers
 * choose a variant by calling style.
 */
package fi.telbetra.network.opal

import Le.o_2
import Le.u_2

import fi.telbetra.network.opal.domain.OpalChannel
import fi.telbetra.network.opal.domain.OpalFastChannel
import fi.telbetra.network.opal.domain.OpalPodcast
import fi.telbetra.network.opal.domain.OpalPodcastEpisode
import fi.telbetra.network.opal.domain.OpalResponse
import fi.telbetra.network.opal.domain.OpalVideo
import fi.telbetra.network.opal.domain.OpalVideoStream

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface OpalApi {

    @GET("v1/series")
    suspend fun getSeries(
        @QueryMap queries: Map<String, String>,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalVideo>

    /**
     * Unlike getVideosSuspend, this always adds page[limit], defaulting to 100; if queries also
     * holds a page[limit] entry, both values are sent in the URL.
     */
    @GET("v1/videos")
    suspend fun getVideos(
        @QueryMap queries: Map<String, String>,
        @Query("page[limit]") pageLimits: Int = 100,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalVideo>

    @GET("v1/videos")
    suspend fun getVideosSuspend(
        @QueryMap queries: Map<String, String>,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalVideo>

    @GET("v1/podcast-episodes")
    suspend fun getPodcastEpisodes(
        @Query("filter[id:in]") filterStatement: String? = null,
        @Query("page[limit]") pageLimits: Int = 100,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalPodcastEpisode>

    @GET("v1/podcast-episodes")
    suspend fun getPodcastEpisodes(
        @QueryMap queries: Map<String, String>,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalPodcastEpisode>

    /**
     * Here apiKey comes before the map, unlike most methods, so positional callers must pass it
     * first.
     */
    @GET("v1/video-streams")
    suspend fun getVideoStreams(
        @Query("apiKey") apiKey: String,
        @QueryMap queries: Map<String, String>
    ): OpalResponse<OpalVideoStream>

    @GET("v1/podcasts")
    fun getPodcasts(
        @Query("filter[id:in]") filterStatement: String? = null,
        @Query("filter[url_alias:is]") urlAlias: String? = null,
        @Query("page[limit]") pageLimits: Int = 100,
        @Query("apiKey") apiKey: String
    ): u_2<OpalResponse<OpalPodcast>>

    @GET("v1/podcasts")
    suspend fun getPodcastsSuspend(
        @Query("filter[id:in]") filterStatement: String? = null,
        @Query("filter[url_alias:is]") urlAlias: String? = null,
        @Query("page[limit]") pageLimits: Int = 100,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalPodcast>

    @GET("v1/search")
    suspend fun search(
        @Query("apiKey") apiKey: String,
        @QueryMap searchTerm: Map<String, String>
    ): OpalResponse<OpalVideo>

    @GET
    fun getChannelsWithUrl(
        @Url url: String,
        @Query("apiKey") apiKey: String
    ): u_2<OpalResponse<OpalChannel>>

    /**
     * getChannelsObservable, getChannels and getChannelsFlow send the same filters to v1/channels
     * and differ only in how the result is delivered.
     */
    @GET("v1/channels")
    fun getChannelsObservable(
        @Query("filter[id:in]") ids: String? = null,
        @Query("filter[channel_type:is]") type: String? = null,
        @Query("page[limit]") limit: Int = 100,
        @Query("apiKey") apiKey: String
    ): o_2<OpalResponse<OpalChannel>>

    @GET("v1/channels")
    suspend fun getChannels(
        @Query("filter[id:in]") ids: String? = null,
        @Query("filter[channel_type:is]") type: String? = null,
        @Query("page[limit]") limit: Int = 100,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalChannel>

    @GET("v1/fast-channels")
    suspend fun getFastChannelsSuspend(
        @QueryMap queries: Map<String, String>,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalFastChannel>

    @GET("v1/channels")
    suspend fun getChannelsSuspend(
        @QueryMap queries: Map<String, String>,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalChannel>

    @GET("v1/channels")
    suspend fun getChannelsFlow(
        @Query("filter[id:in]") ids: String? = null,
        @Query("filter[channel_type:is]") type: String? = null,
        @Query("page[limit]") limit: Int = 100,
        @Query("apiKey") apiKey: String
    ): OpalResponse<OpalChannel>
}
