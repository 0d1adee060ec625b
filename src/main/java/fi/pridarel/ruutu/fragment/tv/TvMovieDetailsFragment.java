/*
 * Builds the leanback details screen for a single movie. onCreate sets up a presenter selector for
 * the details row, ak rows and CardListRow rows. bindMovie then adds one details row with its
 * action and loads the movie's image into that row through Glide. Clicking the action starts
 * TvPlayerEnvironmentActivity with the same movie, and openSearch, passed to the base class,
 * starts TvSearchActivity. rowsAdapter lives as long as the fragment, while onDestroyView and
 * onViewCreated handle it for each new view.
 */
package fi.pridarel.ruutu.fragment.tv;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ak;
import android.support.v17.leanback.widget.al;
import android.support.v17.leanback.widget.at;
import android.support.v17.leanback.widget.be;
import android.support.v17.leanback.widget.bk;
import android.support.v17.leanback.widget.bn;
import android.support.v17.leanback.widget.w;
import android.support.v17.leanback.widget.x;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.thirdpresence.ruutu.R;

import fi.pridarel.common.util.diagnostics.AppEvent;
import fi.pridarel.common.util.diagnostics.logging.ErrorBus;
import fi.pridarel.player2.glide.ImageUrlModel;
import fi.pridarel.ruutu.activities.tv.TvSearchActivity;
import fi.pridarel.ruutu.model.ProgramItem;
import fi.pridarel.ruutu.images.ImageOptions;
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity;

/**
 * Leanback details screen for the ProgramItem in the "fi.pridarel.ruutu.program_item_extra" extra,
 * with a single play action.
 */
public class TvMovieDetailsFragment extends android.support.v17.leanback.app.h {
  private static final String logTag = "TvMovieDetailsFragment";
  /**
   * Holds the details row; it is created in onCreate and kept when the view is recreated.
   */
  private android.support.v17.leanback.widget.d rowsAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    b(ContextCompat.getColor(getActivity(), R.color.primary));
    a("Ruutu");
    a(ContextCompat.getDrawable(getActivity(), R.drawable.ruutu_turquoise_large));
    a(this::openSearch);

    // Every view holder this subclass creates gets its actions background colored
    // background_dark_gray and its details frame colored background_gray.
    final w detailsPresenter = new w(new MovieDescriptionPresenter(), new MovieLogoPresenter()) {
      @Override
      protected bn.b_2 a(ViewGroup viewGroup) {
        final bn.b_2 viewHolder = super.a(viewGroup);
        viewHolder.y.findViewById(R.id.details_overview_actions_background)
          .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_dark_gray));

        viewHolder.y.findViewById(R.id.details_frame)
          .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_gray));

        return viewHolder;
      }
    };
    // The helper is set up with the activity and the name "t_for_transition", then given to the
    // details presenter.
    final x sharedElementHelper = new x();
    sharedElementHelper.a(getActivity(), "t_for_transition");
    detailsPresenter.a(sharedElementHelper);
    detailsPresenter.a(false);

    c();

    // Maps each row class used on this screen to the presenter that draws it.
    final android.support.v17.leanback.widget.j presenterSelector = new android.support.v17.leanback.widget.j();
    presenterSelector.a(android.support.v17.leanback.widget.n.class, detailsPresenter);
    presenterSelector.a(ak.class, new al());
    presenterSelector.a(CardListRow.class, new CardListRowPresenter());
    rowsAdapter = new android.support.v17.leanback.widget.d(presenterSelector);

    final ProgramItem movie = (ProgramItem) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.program_item_extra");
    bindMovie(movie);
  }

  private void openSearch(View view) {
    Intent intent = new Intent(getActivity(), TvSearchActivity.class);
    startActivity(intent);
  }

  /**
   * Builds one row for the movie, whose action list holds a single b_2 with id 1 and label
   * "Toista". The row is added to rowsAdapter, which is then passed to the base class.
   */
  private void bindMovie(ProgramItem movie) {
    final android.support.v17.leanback.widget.n row = new android.support.v17.leanback.widget.n(movie);

    final android.support.v17.leanback.widget.d adapter = new android.support.v17.leanback.widget.d();
    adapter.a(new android.support.v17.leanback.widget.b_2(1L, "Toista"));
    row.a(adapter);
    rowsAdapter.a(row);
    a(rowsAdapter);

    final Resources res = getActivity().getResources();
    final int width = res.getDimensionPixelSize(R.dimen.tv_card_image_width);
    final int height = res.getDimensionPixelSize(R.dimen.tv_card_image_height);
    // The image is requested at tv_card_image_width by tv_card_image_height pixels. The callbacks
    // receiving the loaded resource and the error drawable both set it on the row and call h(),
    // while the two placeholder callbacks only set the drawable.
    try {
      Glide.with(this)
           .g()
           .a(new ImageUrlModel(movie.imageUrl))
           .a(ImageOptions.defaults(false))
           .a(new com.bumptech.glide.f.a.f<Drawable>(width, height) {
             @Override
             public void a(Drawable resource, com.bumptech.glide.f.b.b_2<? super Drawable> transition) {
               row.a(resource);
               TvMovieDetailsFragment.this.h();
             }

             @Override
             public void a(Drawable placeholder) {
               row.a(placeholder);
             }

             @Override
             public void c(Drawable errorDrawable) {
               row.a(errorDrawable);
               TvMovieDetailsFragment.this.h();
             }

             @Override
             public void b(Drawable placeholder) {
               row.a(placeholder);
             }
           });
    } catch (IllegalArgumentException e) {
      // Building the request can throw IllegalArgumentException; the error is published and h() is
      // still called, as in the error callback.
      ErrorBus.instance.publisher().onNext(new AppEvent("Loading thumbnail in init failed", e));
      h();
    }

    // Every click on the row goes to onItemClicked with the movie bound here.
    a((at)
      (be.a_2 itemViewHolder, Object item, bn.b_2 rowViewHolder, bk row1) -> onItemClicked(movie, itemViewHolder, item, rowViewHolder, row1));
  }

  private void onItemClicked(ProgramItem movie, be.a_2 itemViewHolder, Object item, bn.b_2 rowViewHolder, bk row) {
    // Only b_2 items start the player, and the "Toista" action is the only one this code adds.
    if (item instanceof android.support.v17.leanback.widget.b_2) {
      TvPlayerEnvironmentActivity.Companion.start(movie, getActivity());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A recreated view finds the adapter cleared by onDestroyView, so the movie is bound again.
    if (rowsAdapter.d() == 0) {
      bindMovie((ProgramItem) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.program_item_extra"));
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    rowsAdapter.a();
  }
}
