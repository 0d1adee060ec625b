/*
 * Component contract that injects a NotificationsRationaleFragment, used by HiltRationaleFragment.
 */
package fi.pridarel.ruutu2.views.notifications.rationale;

public interface RationaleFragmentInjector {
    void inject(NotificationsRationaleFragment fragment);
}
