package fi.pridarel.ruutu2.views.notifications;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class NotificationsSettingsBrowsingViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from NotificationsSettingsBrowsingViewModelName, keeping one spelling of the
    // key.
    return ProvidedValues.checkNotNull(NotificationsSettingsBrowsingViewModelName.getName());
  }
}
