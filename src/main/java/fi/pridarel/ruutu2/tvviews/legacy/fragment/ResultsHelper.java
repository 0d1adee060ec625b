/*
 * parse reads the same listing twice, first as series and then as video items, so series cards
 * always come before video cards. Each card keeps this helper, and opening a card comes back to
 * open, which chooses the details screen by content type and starts it from the stored fragment.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.guide.Series;
import app.video.VideoItem;
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvMovieDetailsActivity;
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity;

/** Makes result cards of a COS listing (series, then videos) and opens them from the fragment: a series in its details, a video in the movie details. */
public class ResultsHelper {
    private final Fragment fragment;

    public ResultsHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public List<ResultItem> parse(String listing) {
        List<ResultItem> results = new ArrayList<>();
        for (Series series : Series.parseSeriesJson(listing)) {
            // Takes the widest image, or null when there are none; for example, widths 640 and
            // 1920 pick the 1920 image.
            String image = series.images.isEmpty() ? null : Collections.max(series.images.entrySet(), (a, b) -> a.getKey().getWidth() - b.getKey().getWidth()).getValue();
            results.add(new ResultItem(series, series.title, image, this));
        }
        for (VideoItem video : VideoItem.Companion.parseVideoItems(listing)) {
            results.add(new ResultItem(video, video.getDisplayName(), video.getImageUrl(), this));
        }
        return results;
    }

    void open(ResultItem item, ImageCardView card) {
        // Content that is neither a Series nor a VideoItem opens nothing.
        if (item.content instanceof Series) {
            TvSeriesDetailsActivity.Companion.startFromCard(((Series) item.content).id, card, fragment);
        } else if (item.content instanceof VideoItem) {
            TvMovieDetailsActivity.launch((VideoItem) item.content, card, fragment);
        }
    }
}
