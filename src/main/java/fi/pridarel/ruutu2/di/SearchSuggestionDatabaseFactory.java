package fi.pridarel.ruutu2.di;

import android.content.Context;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase;

public final class SearchSuggestionDatabaseFactory {
  /**
   * Has no cache of its own. Each call asks AppModule for a new database and passes it through
   * dagger.internal.Preconditions.checkNotNullFromProvides.
   */
  public static SearchSuggestionDatabase provideSearchSuggestionDatabase(AppModule instance,
      Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSearchSuggestionDatabase(context));
  }
}
