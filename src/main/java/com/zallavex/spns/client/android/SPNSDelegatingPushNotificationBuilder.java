package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;

/**
 * A {@link PushNotificationBuilder} created lazily by a
 * sub-class-defined method.
 */
public abstract class SPNSDelegatingPushNotificationBuilder implements PushNotificationBuilder
{

    /**
     * Guarded by this object's monitor. Once set by the first buildNotification call with a
     * non-null result, it is never replaced.
     */
    private PushNotificationBuilder cachedBuilder;

    /**
     * {@inheritDoc}
     */
    @Override
    public Notification buildNotification(final Context context, final SPNSMessage message)
    {
        return getCachedBuilder(context, message).buildNotification(context, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNextId(final SPNSMessage message)
    {
        // Before any notification has been built, this delegates to a NoPushNotificationBuilder
        // rather than creating the real builder, since no context is available here.
        return getCachedBuilder().getNextId(message);
    }

    /**
     * @param context the Android context
     * @param message the message that will cause this builder to be used
     * @return the {@link PushNotificationBuilder} to build the {@link Notification}s.
     */
    private synchronized PushNotificationBuilder getCachedBuilder(final Context context, final SPNSMessage message)
    {
        if (cachedBuilder == null) {
            // Only the first call's context and message are passed to the subclass; later calls
            // reuse the cached builder. If the subclass returns null, it is asked again on the
            // next build.
            cachedBuilder = getNotificationBuilder(context, message);
        }

        return getCachedBuilder();
    }

    /**
     * The builder gotten as the result of the method is then cached.
     *
     * @param context the Android context
     * @param message the message that will be give to the builder returned later.
     * @return the {@link PushNotificationBuilder}
     */
    protected abstract PushNotificationBuilder getNotificationBuilder(final Context context, final SPNSMessage message);

    private synchronized PushNotificationBuilder getCachedBuilder()
    {
        if (cachedBuilder == null) {
            // No builder has been created yet
            return new NoPushNotificationBuilder();
        }
        return cachedBuilder;
    }

}
