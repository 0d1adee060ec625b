package fi.pridarel.ruutu2.views.notifications;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class NotificationsNavViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in NotificationsNavViewModelName.
    return Preconditions.checkNotNull(NotificationsNavViewModelName.getName());
  }
  @Override public String get() { return key(); }
}
