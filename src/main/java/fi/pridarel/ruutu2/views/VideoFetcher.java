package fi.pridarel.ruutu2.views;

import rx.Observable;

import fi.pridarel.ruutu2.RuutuApplication;

import java.util.List;

import app.video.VideoItem2;

@Deprecated
public class VideoFetcher {
    /** Loads the single video with the given id; emits nothing when none is found. */
    public static Observable<VideoItem2> fetchVideoById(final int id) {
        RuutuApplication.Companion companion = RuutuApplication.Companion;
        // The path is appended with no separator, so the base URL must end with one. For example,
        // id 42 adds "videos/2/?drm=1&limit=1&id=42".
        String videoUrl = companion.getAppComponent().getConfigProvider().getEnvironment().getApiBaseUrl()
                + "videos/2/?drm=1&limit=1&id=" + id;

        return companion.getAppComponent()
                .getApiClient()
                .getList(videoUrl, VideoItem2.VideoParser::parse)
                .filter(VideoFetcher::isNotEmpty)
                .map(VideoFetcher::firstItem);
    }

    /**
     * Boxed Boolean result so it can be passed as a method reference to filter.
     */
    private static Boolean isNotEmpty(List<VideoItem2> list) {
        return !list.isEmpty();
    }

    /**
     * Only valid on a non-empty list, since get(0) throws IndexOutOfBoundsException on an empty
     * one.
     */
    private static VideoItem2 firstItem(List<VideoItem2> videoItems) {
        return videoItems.get(0);
    }
}
