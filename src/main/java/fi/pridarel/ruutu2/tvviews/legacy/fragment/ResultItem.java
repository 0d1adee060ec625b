package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.leanback.widget.ImageCardView;

/** One search result card: a series or a video of COS, opened through the helper that loaded it. */
public class ResultItem {
    public final Object content;
    public final String title;
    public final String imageUrl;
    private final ResultsHelper helper;

    public ResultItem(Object content, String title, String imageUrl, ResultsHelper helper) {
        this.content = content;
        this.title = title;
        this.imageUrl = imageUrl;
        this.helper = helper;
    }

    public void open(ImageCardView card) {
        helper.open(this, card);
    }
}
