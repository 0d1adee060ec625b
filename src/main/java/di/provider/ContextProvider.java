/*
 * Static factory that returns the Context held by a ContextHolder, passed through
 * Preconditions.checkNotNull.
 */
package di.provider;

import android.content.Context;

import di.factory.Factory;

import di.util.Preconditions;

public final class ContextProvider implements Factory<Context> {

    public static Context provideContext(ContextHolder holder) {
        return Preconditions.checkNotNull(holder.getContext());
    }
}
