/*
 * Fetches video, stream, channel, episode and series records from the dynamic Gatling API by
 * building URLs on profile.dynamicGatlingApiUrl and passing apiKey with each call. Two styles
 * coexist. RxJava 2 Observables go through getListing2, which turns the call into a raw body
 * string, and then getListingV22, which moves to the Android main thread before parsing. Suspend
 * functions instead fetch a body and parse it directly. The single-item methods take first() of
 * the parsed list, so an empty result raises an error rather than yielding null.
 */
package fi.pridarel.core.cos.api

import fk.BaseAnalyticsTracker
import app.backend.BackendProfile
import app.guide.Series
import app.video.Channel
import app.video.Video
import app.video.VideoItem
import app.video.VideoItem2
import fi.pridarel.core.gatling.data.DynamicGatlingSeries
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import mediaapi.ApiKeyApi
import parsing.Parser
import rx.Observable as V1Observable

/**
 * Loads data from the dynamic Gatling API.
 */
class DynamicGatlingApiRepository(
    private val apiKey: String,
    private val dynamicGatlingApi: ApiKeyApi,
    private val profile: BackendProfile,
    private val pridarelEnv: BaseAnalyticsTracker
) {

    /**
     * Reads the whole response body as a string before any parsing, so every parser receives text.
     */
    private fun getListing2(url: String): Observable<String> =
        dynamicGatlingApi.fetchCall(url, apiKey)
            .map { it.string() }
            .toObservable()

    /**
     * Parsing comes after observeOn, so the parser and all downstream operators run on the Android
     * main thread.
     */
    private fun <T> getListingV22(url: String, parser: (String) -> T): Observable<T> =
        getListing2(url)
            .observeOn(AndroidSchedulers.mainThread())
            .map(parser)

    /**
     * Unlike the other fetches, fetchSeries already returns a deserialized object, so no string
     * parsing happens here.
     */
    private suspend fun getListingV2Sync(url: String): List<DynamicGatlingSeries> {
        val fetchSeries = dynamicGatlingApi.fetchSeries(url, apiKey)
        return fetchSeries.series
    }

    /**
     * The id is appended by concatenation, so for id 42 the URL ends in video_streams/2/?id=42.
     */
    fun getVideoStreamById(id: Int): Observable<Video> =
        getListingV22("${profile.dynamicGatlingApiUrl}video_streams/2/?id=" + id,
            VideoStreamListParser)
            .map { it.first() }

    /**
     * Same endpoint as getVideoStreamById, but suspending, with no hop to the main thread before
     * parsing.
     */
    suspend fun getVideoStream(id: String): Video {
        val url = "${profile.dynamicGatlingApiUrl}video_streams/2/?id=$id"
        val body = dynamicGatlingApi.fetchBody(url, apiKey)
        return Video
            .parseVideos(body.string())
            .first()
    }

    suspend fun getVideoSuspend(id: String): VideoItem2 {
        val url = "${profile.dynamicGatlingApiUrl}videos/2?id=$id"
        val body = dynamicGatlingApi.fetchBody(url, apiKey)
        return VideoItem2.parse(body.string()).first()
    }

    fun getChannelById(id: Int): Observable<Channel> =
        getListingV22("${profile.dynamicGatlingApiUrl}channels/3/?id=" + id, ChannelListParser)
            .map { it.first() }

    suspend fun getChannelSuspend(id: String): Channel{
        val url = "${profile.dynamicGatlingApiUrl}channels/3/?id=$id"
        val body = dynamicGatlingApi.fetchBody(url, apiKey)
        return Channel.parseChannels(body.string()).first()
    }

    /**
     * The episode endpoint is parsed with VideoItem.parseVideoItems, and only its first item is
     * returned.
     */
    suspend fun getEpisodeSuspend(id: String): VideoItem {
        val url = "${profile.dynamicGatlingApiUrl}episode/2?id=$id"
        val body = dynamicGatlingApi.fetchBody(url, apiKey)
        return VideoItem.parseVideoItems(body.string()).first()
    }

    suspend fun getFilterableSportSeries(): List<Series> {
        val baseurl = "${profile.dynamicGatlingApiUrl}series/2?"
        // The query is a constant, so every call requests the same filtered list in descending
        // order.
        val query = "internalclass=3&limit=200&orderby=ruutu&order_direction=desc&has_videos_or_upcoming_streams=960"
        val body = dynamicGatlingApi.fetchBody(baseurl + query, apiKey)

        return Series.parseSeriesJson(body.string())
    }

    /**
     * Bridges the listing pipeline to RxJava 1. With BackpressureStrategy.LATEST, only the newest
     * item is kept when the V1 subscriber lags.
     */
    fun <T> listingAsV1Observable(url: String, parser: Parser<String, T>): V1Observable<T> =
        RxJavaInterop.toV1Observable(
            getListing2(url).observeOn(AndroidSchedulers.mainThread())
                .map { parser.parse(it) },
            BackpressureStrategy.LATEST
        )


    fun getSeriesById(id: Int): Observable<Series> =
        getListingV22("${profile.dynamicGatlingApiUrl}series/2/?id=" + id, SeriesListParser)
            .map { it.first() }

    /**
     * The URL is used as given, so callers supply the full address including any query, and the
     * whole parsed pair is emitted.
     */
    fun getSeriesWithHits(url: String): Observable<Pair<List<Series>, Int>> =
        getListingV22(url, SeriesWithHitsParser)

    /**
     * The base URL comes from pridarelEnv's backend profile, not the constructor profile. The ids
     * string is inserted unencoded, so callers must pass it already in query form.
     */
    suspend fun getSeriesByIds(idsAsQueryParameter: String): List<DynamicGatlingSeries> {
        val filterableSeries =
            getListingV2Sync("${pridarelEnv.getBackendProfile().dynamicGatlingApiUrl}series/3?series_id=${idsAsQueryParameter}&library=any")
        return filterableSeries
    }

    /**
     * Uses the same videos/2 endpoint and VideoItem2 parsing as getVideoSuspend, but returns an
     * Observable.
     */
    fun getVideoById(id: Int): Observable<VideoItem2> =
        getListingV22("${profile.dynamicGatlingApiUrl}videos/2?id=" + id, VideoListParser)
            .map { it.first() }
}
