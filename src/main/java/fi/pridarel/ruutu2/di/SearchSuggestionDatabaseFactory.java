package fi.pridarel.ruutu2.di;

import android.content.Context;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase;

public final class SearchSuggestionDatabaseFactory implements yn.a_2 {
  /**
   * Has no cache of its own. Each call asks AppModule for a new database and passes it through
   * bi.b_2.c.
   */
  public static SearchSuggestionDatabase provideSearchSuggestionDatabase(AppModule instance,
      Context context) {
    return bi.b_2.c(instance.provideSearchSuggestionDatabase(context));
  }
}
