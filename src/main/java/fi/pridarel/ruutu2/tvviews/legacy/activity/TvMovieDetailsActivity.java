/*
 * Opens the movie details screen from a leanback card, animating the card's main image as a shared
 * element and passing the movie as an intent extra.
 */
package fi.pridarel.ruutu2.tvviews.legacy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.thirdpresence.ruutu.R;
import fi.pridarel.ruutu2.tvviews.browsing.BaseTvActivity;

import app.video.VideoItem;

import androidx.leanback.widget.ImageCardView;

public class TvMovieDetailsActivity extends BaseTvActivity {
    public static void launch(VideoItem movie, ImageCardView details, Fragment fragment) {
        Activity activity = fragment.getActivity();
        // A fragment that is no longer attached has no activity, so nothing is launched.
        if (activity == null)
            return;

        // The transition name must match the one TvMovieDetailsFragment gives its shared element
        // helper, and the extra key must match the one it reads back.
        Bundle bundle = ActivityOptionsCompat
                .makeSceneTransitionAnimation(
                        activity,
                        details.getMainImageView(),
                        "t_for_transition")
                .toBundle();
        Intent intent = new Intent(activity.getBaseContext(), TvMovieDetailsActivity.class);
        intent.putExtra("fi.pridarel.ruutu.program_item_extra", movie);
        activity.startActivity(intent, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_movie_details);
    }
}
