/*
 * A static provider that builds the AuthService through IdentityApiModule's V2 factory from the
 * given HTTP client, Gson and tracker.
 */
package identity;

import accounts.AuthService;
import app.identity.IdentityApiModule;
import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

public final class IdentityServiceFactory {
  public static AuthService provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return IdentityApiModule.INSTANCE.createIdentityApiV2(client, gson, pridarelEnv);
  }
}
