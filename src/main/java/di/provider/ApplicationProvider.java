/*
 * Static factory that returns the Application that ContextHolder resolves from its Context, passed
 * through Preconditions.checkNotNull.
 */
package di.provider;

import android.app.Application;

import di.factory.Factory;

import di.util.Preconditions;

public final class ApplicationProvider implements Factory<Application> {

    public static Application provideApplication(ContextHolder holder) {
        return Preconditions.checkNotNull(holder.getApplication());
    }
}
