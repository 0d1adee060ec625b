/*
 * Shows a full-width leanback details page for one movie read from the activity intent. onCreate
 * sets up the presenters, the shared element helper and the entrance transition. bindMovie then
 * places a single overview row with one play action and loads its image. The postponed enter
 * transition starts once the image loads, fails or throws. onDestroyView empties the adapter, and
 * onViewCreated rebinds when it finds it empty, so the row is rebuilt whenever the view is
 * recreated.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.thirdpresence.ruutu.R;

import app.video.VideoItem;

import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSearchActivity;
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity;

import logging.ErrorLog;

import ui.DimensionUtils;

public class TvMovieDetailsFragment extends DetailsSupportFragment {

    private ArrayObjectAdapter rowsAdapter;

    private void bindMovie(VideoItem movie) {
        DetailsOverviewRow detailsRow = new DetailsOverviewRow(movie);
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();

        // This is the only action. onActionClicked launches playback for any Action, so the id 1
        // is never checked.
        actionAdapter.add(new Action(1, "Toista"));

        detailsRow.setActionsAdapter(actionAdapter);

        rowsAdapter.add(detailsRow);
        // The adapter is set again on every bind, which also covers a rebind after onDestroyView
        // cleared it.
        setAdapter(rowsAdapter);

        Resources resources = getActivity().getResources();
        // The image is requested at the card size, so the target asks for a tv_card_image_width by
        // tv_card_image_height pixel drawable.
        int width = resources.getDimensionPixelSize(R.dimen.tv_card_image_width);
        int height = resources.getDimensionPixelSize(R.dimen.tv_card_image_height);
        // An IllegalArgumentException from the load is reported, and startPostponedEnterTransition()
        // still runs, just as it does in the error and ready callbacks. So every outcome reaches it.
        try {
            Glide
                    .with(this)
                    .asDrawable()
                    .load(movie.getImageUrl())
                    .into(
                            new com.bumptech.glide.request.target.CustomTarget<Drawable>(width, height) {
                                // The two placeholder callbacks only set the drawable. The error
                                // and ready callbacks also call startPostponedEnterTransition().
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    detailsRow.setImageDrawable(placeholder);

                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    detailsRow.setImageDrawable(placeholder);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    detailsRow.setImageDrawable(errorDrawable);
                                    TvMovieDetailsFragment.this.startPostponedEnterTransition();
                                }

                                @Override
                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                                    detailsRow.setImageDrawable(resource);
                                    TvMovieDetailsFragment.this.startPostponedEnterTransition();
                                }
                            });
        } catch (IllegalArgumentException ex) {
            ErrorLog.report("Loading thumbnail in init failed", ex);
            startPostponedEnterTransition();
        }

        // The listener is set inside bindMovie so that it captures the movie just bound.
        setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> onActionClicked(movie, itemViewHolder, item, rowViewHolder, row));
    }

    private void onActionClicked(VideoItem movie, Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Action) {
            // Any click on an action item starts the player with this movie; clicks on other items
            // do nothing.
            TvPlayerEnvironmentActivity.Companion.launch(movie, getActivity());
        }
    }

    private void onSearchClicked(View view) {
        Intent intent = new Intent(getActivity(), TvSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search affordance in the title bar opens TvSearchActivity through onSearchClicked.
        setSearchAffordanceColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_primary_color));
        setTitle("Ruutu");
        setBadgeDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ruutu_logo));
        setOnSearchClickedListener(this::onSearchClicked);

        DetailsDescriptionPresenter detailDescPresenter = new DetailsDescriptionPresenter() {
            @Override
            protected String formatTitle(DetailsOverviewRow detailRow) {
                // The cast holds because bindMovie only puts a VideoItem into the overview row.
                return ((VideoItem) detailRow.getItem()).getDisplayName();
            }
        };

        FullWidthDetailsOverviewRowPresenter detailsPresenterOverview = new FullWidthDetailsOverviewRowPresenter(detailDescPresenter, new DetailsOverviewLogoPresenter()) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                // Each new row view holder gets its actions strip and details frame colored from
                // theme attributes, looked up when the holder is created.
                RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(parent);
                viewHolder.view.findViewById(R.id.details_overview_actions_background)
                        .setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_secondary_color));
                viewHolder.view.findViewById(R.id.details_frame)
                        .setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_light_color));
                return viewHolder;
            }
        };
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        // The name here must match the one TvMovieDetailsActivity.launch passes with the card
        // image.
        helper.setSharedElementEnterTransition(getActivity(), "t_for_transition");
        detailsPresenterOverview.setListener(helper);
        // The overview row does not take part in the fragment's entrance transition.
        detailsPresenterOverview.setParticipatingEntranceTransition(false);

        prepareEntranceTransition();
        // Maps row classes to presenters. This class only adds a DetailsOverviewRow; it adds no
        // ListRow or ResultItem rows itself.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenterOverview);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        presenterSelector.addClassPresenter(ResultItem.class, new ResultItemPresenter());

        // The adapter must exist before bindMovie, which adds to it. onViewCreated and
        // onDestroyView also use it.
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        VideoItem movie = (VideoItem) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.program_item_extra");

        bindMovie(movie);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view finds the adapter cleared by onDestroyView, so the movie is bound again.
        if (rowsAdapter.size() == 0) {
            bindMovie((VideoItem) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.program_item_extra"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super leaves the adapter empty, which is the state onViewCreated checks
        // before rebinding. On first creation the row added in onCreate is still present, so no
        // second bind happens.
        rowsAdapter.clear();
    }
}
