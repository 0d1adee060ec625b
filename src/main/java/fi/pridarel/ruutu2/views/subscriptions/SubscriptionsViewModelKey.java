package fi.pridarel.ruutu2.views.subscriptions;

/** Key of SubscriptionsViewModel in the Hilt view model map. */
public final class SubscriptionsViewModelKey {
  public static String getKey() {
    return "fi.pridarel.ruutu2.views.subscriptions.SubscriptionsViewModel";
  }
}
