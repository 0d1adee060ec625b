/*
 * Shows the details screen for one Movie passed in the launching Intent under the "video" extra.
 * start packs the movie into the Intent, and onCreate unpacks it, closing the screen early when it
 * is absent. onCreate then sets the toolbar title, records a screen view and forwards each toolbar
 * layout change to the embedded MovieFragment as a height. onResume repeats the screen tracking
 * when Analytics allows it and resets the shared analytics session.
 */
package fi.pridarel.ruutu2.views.movie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.thirdpresence.ruutu.R;

import logging.AppLogger;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.views.BaseActivity;
import l7.Movie;
import w8.AnalyticsSession;
import app.analytics.Analytics;
import z9.ScreenTracker;

public class MovieActivity extends BaseActivity {
    private static final String TAG = "MovieActivity";

    /**
     * Only the parent's current height is used; the bounds arguments exist to match the
     * layout-change listener signature. A missing fragment makes it a no-op.
     */
    private static void updateFragmentHeight(MovieFragment fragment, View parent,
                                             int left, int top, int right, int bottom,
                                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (fragment != null) {
            fragment.publishHeight(parent.getHeight());
        }
    }

    public static void start(Context context, Movie video) {
        Intent intent = new Intent(context, MovieActivity.class);

        intent.putExtra("video", video);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Movie video = intent.hasExtra("video") ?
                (Movie) intent.getSerializableExtra("video") : null;

        // Returning before setContentView means the fragment, which reads the same extra without a
        // null check, is never created for a missing movie.
        if (video == null) {
            AppLogger.log(TAG, "no video");
            finish();
            return;
        }

        setContentView(R.layout.activity_movie);

        setupToolbar();

        ViewGroup parent = getToolbarLayout();
        TextView titleView = (TextView) parent.findViewById(R.id.toolbar_title);
        titleView.setText(video.getTitle());

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.x(false);
        }

        Analytics.trackScreen(this, video.getTitle(), video.getTitle());

        MovieFragment fragment = (MovieFragment) getSupportFragmentManager().findFragmentById(R.id.movie_fragment);
        // Fires after every layout pass of the toolbar container, so the fragment receives the
        // toolbar's height whenever it changes size and can pad its content below it.
        parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                updateFragmentHeight(fragment, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie, menu);

        RuutuApplication.getInstance().getCastManager().setupCastButton(menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Movie video = null;

        if (intent.hasExtra("video")) {
            video = (Movie) intent.getSerializableExtra("video");
        }

        if (video != null && Analytics.shouldTrackScreen(video.getTitle())) {
            Analytics.trackScreen(this, video.getTitle(), video.getTitle());

            AnalyticsSession.instance.reset();
        }

        // Runs on every resume, whether or not a movie was found.
        ScreenTracker.tracker.trackScreen("Content grid");
    }
}
