/*
 * Has the DatabaseModule instance open the app database with the application context; a null
 * result throws NullPointerException.
 */
package modules;

import android.content.Context;
import fi.pridarel.browsing.data.PridarelAppsDatabase;

import dagger.internal.Preconditions;

public final class DatabaseFactory {
  public static PridarelAppsDatabase provide(DatabaseModule instance, Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(applicationContext));
  }
}
