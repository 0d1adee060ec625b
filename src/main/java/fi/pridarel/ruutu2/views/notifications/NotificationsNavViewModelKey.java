package fi.pridarel.ruutu2.views.notifications;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class NotificationsNavViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in NotificationsNavViewModelName.
    return ProvidedValues.checkNotNull(NotificationsNavViewModelName.getName());
  }
}
