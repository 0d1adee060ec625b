package subscriptions;

import java.util.Set;

import rx.Subscription;

/** Keeps RxJava 1 subscriptions in a set to end them together. */
public final class SubscriptionHelper {
    private SubscriptionHelper() {
    }

    public static void add(Set<Subscription> subscriptions, Subscription subscription) {
        subscriptions.add(subscription);
    }

    public static void unsubscribeAll(Set<Subscription> subscriptions) {
        for (Subscription s : subscriptions) s.unsubscribe();
        subscriptions.clear();
    }
}
