/*
 * The type BaseActivity casts the generated component to, to fill a SubscriptionsActivity's
 * fields.
 */
package fi.pridarel.ruutu2.views.subscriptions;

public interface SubscriptionsActivityInjector {
    void inject(SubscriptionsActivity activity);
}
