/*
 * Shows the detail screen for the program item passed in the activity intent under "video". The
 * screen has a thumbnail, a background image handed to BackgroundParallax, a play card, a
 * watched-progress bar, and date, duration, rights, description and warning fields. Scroll and
 * touch events from the ObservableScrollView are forwarded into subjects that the base class reads
 * through scrollEvents and touchEvents. Top padding arrives through setContentPaddingTop into a
 * BehaviorSubject, so a value pushed before the view exists is applied once it is created.
 * parallaxHelper is set in onCreateView and nulled in onDestroyView.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.thirdpresence.ruutu.R;

import fi.pridarel.common.util.diagnostics.AppEvent;
import fi.pridarel.common.util.diagnostics.logging.AppLog;
import fi.pridarel.common.util.diagnostics.logging.ErrorBus;
import fi.pridarel.player2.model.GridConfig;
import fi.pridarel.player2.glide.ImageUrlModel;
import fi.pridarel.ruutu.history.PlaybackHistory;
import fi.pridarel.ruutu.model.MovieInfo;
import fi.pridarel.ruutu.model.ProgramItem;
import fi.pridarel.ruutu.images.ImageOptions;
import fi.pridarel.ruutu.helpers.BackgroundParallax;
import fi.pridarel.ruutu.view.ObservableScrollView;
import fi.pridarel.ruutu2.views.player.PlayerActivity;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MovieFragment extends AbstractScrollFragment {
  private static final String logTag = "MovieFragment";

  /**
   * Touch events are not replayed, so a subscriber only sees events that arrive after it
   * subscribes.
   */
  private final PublishSubject<MotionEvent> touchEvents = PublishSubject.create();
  /**
   * Seeded with an all-zero ScrollEvent, so subscribers of scrollEvents get a position before the
   * first scroll happens.
   */
  private final BehaviorSubject<ObservableScrollView.ScrollEvent> scrollStates = BehaviorSubject.create(new ObservableScrollView.ScrollEvent(0, 0, 0, 0));
  /**
   * Holds the promo_actionbar_scroll_threshold dimension in pixels, pushed in onCreateView; it is
   * 0 until then.
   */
  private final BehaviorSubject<Integer> scrollThreshold = BehaviorSubject.create(0);
  /**
   * Has no initial value, so the padding subscription in onCreateView does nothing until
   * setContentPaddingTop is called; the latest value is replayed to every new view.
   */
  private final BehaviorSubject<Integer> contentPaddingTop = BehaviorSubject.create();
  private BackgroundParallax parallaxHelper;

  @Override
  protected Observable<ObservableScrollView.ScrollEvent> scrollEvents() {
    return scrollStates.asObservable();
  }

  @Override
  protected Observable<MotionEvent> touchEvents() {
    return touchEvents;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance and its subjects survive configuration changes while the view is rebuilt, which
    // is why onCreateView pushes the threshold and scroll state again.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_movie, container, false);

    // The extra must be a ProgramItem, and bindMovieDetails later casts the same object to
    // MovieInfo, so it has to be both.
    final ProgramItem item = (ProgramItem) getActivity().getIntent().getSerializableExtra("video");

    int threshold = getResources().getDimensionPixelOffset(R.dimen.promo_actionbar_scroll_threshold);
    scrollThreshold.onNext(threshold);

    // Resets the scroll state for the new view; otherwise the retained subject would replay the
    // last position of the previous view.
    scrollStates.onNext(new ObservableScrollView.ScrollEvent(0, 0, 0, 0));

    final ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
    parallaxHelper = new BackgroundParallax(this, backgroundImage);

    final ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.content_scroller);
    // Subscribing the subjects directly forwards every scroll and touch event of this view to
    // subscribers of scrollEvents and touchEvents.
    addSubscription(scrollView.getScrollEvents().subscribe(scrollStates));
    addSubscription(scrollView.getTouchEvents().subscribe(touchEvents));

    final ImageView thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail_image);
    loadImages(thumbnail, item.imageUrl);

    // The background is sized once the thumbnail has been laid out
    thumbnail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed on the first callback so the offset and image are set once per view. The offset
        // is the thumbnail's bottom edge plus promo_background_oversize, for example 400 + 48 =
        // 448 px.
        thumbnail.removeOnLayoutChangeListener(this);
        // Covers a layout callback that arrives after onDestroyView has released and nulled the
        // helper.
        if (parallaxHelper != null) {
          parallaxHelper.setOffset(bottom + getResources().getDimensionPixelSize(R.dimen.promo_background_oversize));
          parallaxHelper.setImageUrl(item.imageUrl);
        }
      }
    });

    View contentContainer = rootView.findViewById(R.id.content_container);
    // distinctUntilChanged skips applying the same padding twice; only the top side changes, and
    // the left, right and bottom padding are kept.
    addSubscription(contentPaddingTop
      .distinctUntilChanged()
      .subscribe(padding -> applyTopPadding(contentContainer, padding)));

    contentContainer.findViewById(R.id.card).setOnClickListener(v -> playVideo(item, v));

    final ProgressBar progressBar = (ProgressBar) contentContainer.findViewById(R.id.progress_bar);
    // Stays hidden until history reports a progress greater than zero for this item.
    progressBar.setVisibility(View.GONE);

    addSubscription(PlaybackHistory.progressOf(item.id).distinctUntilChanged()
                                   .subscribeOn(AndroidSchedulers.mainThread())
                                   .subscribe(
      progress -> updateProgress(progressBar, item, progress),
      e -> logError(e)
    ));

    bindMovieDetails((MovieInfo) item, contentContainer);

    return rootView;
  }

  private static void applyTopPadding(View contentContainer, Integer padding) {
    contentContainer.setPadding(contentContainer.getPaddingLeft(), padding, contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
  }

  private void playVideo(ProgramItem item, View parent) {
    PlayerActivity.Companion.start(getActivity(), item);
  }

  /**
   * Zero or negative progress leaves the bar as it is, hidden since onCreateView. A positive value
   * is converted with item.toProgress before being set.
   */
  private static void updateProgress(ProgressBar progressBar, ProgramItem item, Long progress) {
    if (progress > 0) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(item.toProgress(progress));
    }
  }

  private static void logError(Throwable e) {
    AppLog.error(logTag, "Failed to get history ", e);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the field makes a late layout callback see null and skip the helper.
    parallaxHelper.release();
    parallaxHelper = null;
  }

  /**
   * Each optional field follows the same pattern. The container is visible only when its value is
   * present, and the text is set only in that case, so an absent value leaves its text view
   * untouched but hidden.
   */
  private void bindMovieDetails(MovieInfo item, View parent) {
    final View dateContainer = parent.findViewById(R.id.date_container);
    final String date = item.date();
    final boolean hasDate = !org.b.a.b_2.a(date);
    dateContainer.setVisibility(hasDate ? View.VISIBLE : View.GONE);
    if (hasDate) {
      ((TextView) parent.findViewById(R.id.date)).setText(date);
    }

    final View durationContainer = parent.findViewById(R.id.duration_container);
    final long duration = item.duration();
    // A duration of 95 gives "kesto 95 min"; zero or less hides the container.
    durationContainer.setVisibility(duration > 0 ? View.VISIBLE : View.GONE);
    if (duration > 0) {
      ((TextView) parent.findViewById(R.id.duration)).setText("kesto " + duration + " min");
    }

    // Free rights text is requested with the prefix "Ilmaisena ", while paid rights below are
    // requested with an empty prefix.
    final String freeRights = item.freeRights("Ilmaisena ");
    View freeRightsContainer = parent.findViewById(R.id.online_rights_free_container);
    final boolean hasFreeRights = !org.b.a.b_2.a(freeRights);
    freeRightsContainer.setVisibility(hasFreeRights ? View.VISIBLE : View.GONE);
    if (hasFreeRights) {
      ((TextView) parent.findViewById(R.id.online_rights_free)).setText(freeRights);
    }

    final String paidRights = item.paidRights("");
    View paidRightsContainer = parent.findViewById(R.id.online_rights_paid_container);
    final boolean hasPaidRights = !org.b.a.b_2.a(paidRights);
    paidRightsContainer.setVisibility(hasPaidRights ? View.VISIBLE : View.GONE);
    // When paid rights exist, the logo is chosen by isSports: the sports logo when true, the
    // entertainment logo otherwise.
    if (hasPaidRights) {
      ((ImageView) parent.findViewById(R.id.online_rights_paid_image)).setImageResource(item.isSports() ? R.drawable.logo_ruutu_sports : R.drawable.logo_ruutu_entertainment);
      ((TextView) parent.findViewById(R.id.online_rights_paid)).setText(paidRights);
    }

    ((TextView) parent.findViewById(R.id.description)).setText(item.description());

    final int ageLimit = item.ageLimit();
    final boolean hasWarning1 = item.hasWarning1();
    final boolean hasWarning2 = item.hasWarning2();
    final boolean hasWarning3 = item.hasWarning3();
    final boolean hasWarning4 = item.hasWarning4();
    // The warnings block is shown when the age limit is above 0 or any of the four flags is set,
    // and each symbol inside it has its own visibility. Example: ageLimit 0 with only hasWarning2
    // shows the block with just symbol 2.
    final boolean shouldShowWarnings = ageLimit > 0 || hasWarning1 || hasWarning2 || hasWarning3 || hasWarning4;
    parent.findViewById(R.id.warnings).setVisibility(shouldShowWarnings ? View.VISIBLE : View.GONE);
    if (shouldShowWarnings) {
      ImageView imageView = (ImageView) parent.findViewById(R.id.agelimit);
      imageView.setVisibility(ageLimit > 0 ? View.VISIBLE : View.GONE);
      imageView.setImageResource(ageLimit);
      parent.findViewById(R.id.warning_symbol_1).setVisibility(hasWarning1 ? View.VISIBLE : View.GONE);
      parent.findViewById(R.id.warning_symbol_2).setVisibility(hasWarning2 ? View.VISIBLE : View.GONE);
      parent.findViewById(R.id.warning_symbol_3).setVisibility(hasWarning3 ? View.VISIBLE : View.GONE);
      parent.findViewById(R.id.warning_symbol_4).setVisibility(hasWarning4 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Loads the thumbnail through Glide from the map of image URLs keyed by GridConfig. An
   * IllegalArgumentException while building the request is published to ErrorBus as an AppEvent
   * tagged setImageUrls, so onCreateView still completes.
   */
  private void loadImages(ImageView thumbnail, Map<GridConfig, String> imageUrls) {
    try {
      Glide.with(this)
           .f()
           .a(new ImageUrlModel(imageUrls))
           .a(ImageOptions.defaults())
           .a(thumbnail);
    } catch (IllegalArgumentException e) {
      ErrorBus.instance.publisher().onNext(new AppEvent("setImageUrls", e));
    }
  }

  /**
   * Safe to call before or after the view exists, because contentPaddingTop replays its latest
   * value.
   */
  public void setContentPaddingTop(int padding) {
    contentPaddingTop.onNext(padding);
  }
}
