/*
 * A static provider that builds the ActivationApi through IdentityApiModule from the given HTTP
 * client, Gson and tracker.
 */
package identity;

import app.auth2.ActivationApi;
import app.identity.IdentityApiModule;
import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

public final class IdentityApiFactory {
  public static ActivationApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return IdentityApiModule.INSTANCE.createIdentityApi(client, gson, pridarelEnv);
  }
}
