package fi.pridarel.ruutu2.views.notifications;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class NotificationsCenterBrowsingViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in NotificationsCenterBrowsingViewModelName.
    return Preconditions.checkNotNull(NotificationsCenterBrowsingViewModelName.getName());
  }
  @Override public String get() { return key(); }
}
