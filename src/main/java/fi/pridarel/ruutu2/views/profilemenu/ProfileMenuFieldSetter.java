package fi.pridarel.ruutu2.views.profilemenu;

import app.analytics.ActivityListener;

public final class ProfileMenuFieldSetter {
  /**
   * A direct field write, so screenTracker must stay non-private and visible to this package.
   */
  public static void setViewModel(ProfileMenuFragment instance, ActivityListener viewModel) {
    instance.screenTracker = viewModel;
  }
}
