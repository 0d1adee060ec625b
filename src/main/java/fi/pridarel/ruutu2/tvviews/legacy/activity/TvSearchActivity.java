/*
 * Hosts the TV search screen from the search layout, keeps the TvSearchFragment the layout
 * declares, and routes the search key to it.
 */
package fi.pridarel.ruutu2.tvviews.legacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.thirdpresence.ruutu.R;
import fi.pridarel.ruutu2.tvviews.browsing.BaseTvActivity;

import fi.pridarel.ruutu2.tvviews.legacy.fragment.TvSearchFragment;

import logging.AppLogger;

public class TvSearchActivity extends BaseTvActivity {
    private TvSearchFragment searchFragment;

    private static void onSearchFocusChanged(View view, boolean hasFocus) {
        AppLogger.debug("SearchActivity", "hasFocus: " + hasFocus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);
        searchFragment = (TvSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_fragment);
        View searchTextEditor = findViewById(R.id.lb_search_text_editor);
        // The listener only logs focus changes.
        searchTextEditor.setOnFocusChangeListener(TvSearchActivity::onSearchFocusChanged);
    }

    @Override
    public boolean onSearchRequested() {
        // With results already on screen, the search key opens a new search screen; otherwise it
        // starts voice recognition in this one. Returning true marks the request as handled.
        if (searchFragment.hasResults()) {
            startActivity(new Intent(this, TvSearchActivity.class));
        } else {
            searchFragment.startRecognition();
        }
        return true;
    }
}
