package fi.pridarel.ruutu2.views.notifications;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class NotificationsSettingsBrowsingViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from NotificationsSettingsBrowsingViewModelName, keeping one spelling of the
    // key.
    return Preconditions.checkNotNull(NotificationsSettingsBrowsingViewModelName.getName());
  }
  @Override public String get() { return key(); }
}
