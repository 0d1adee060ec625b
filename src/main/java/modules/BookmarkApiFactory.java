/*
 * Supplies the bookmark API that ApiModule builds from the given HTTP client, Gson and backend
 * profile, failing fast on a null result.
 */
package modules;

import app.backend.BackendProfile;
import com.google.gson.Gson;
import fi.pridarel.browsing.bookmark.BookmarkApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class BookmarkApiFactory {
  public static BookmarkApi provide(OkHttpClient client, Gson gson, BackendProfile backendProfile) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideBookmarkApi(client, gson, backendProfile));
  }
}
