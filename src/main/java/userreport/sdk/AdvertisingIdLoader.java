/*
 * Looks up the device advertising id through Google Play services on an AsyncTask and reports the
 * outcome to a LoadCallback. The outcome of every lookup replaces a cache held by this loader.
 * When a later call finds a cached successful id, it returns that id at once without starting a
 * task.
 */
package userreport.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingIdLoader {

    /**
     * Written only in onPostExecute and null until the first lookup finishes, so each call made
     * before then starts its own task.
     */
    private AdvertisingIdResult cachedResult = null;

    public AdvertisingIdLoader() {

    }

    public void loadAdvertisingId(Context context, final LoadCallback loadCallback) {
        // A cached result is delivered synchronously through onSuccess, but only an id from a
        // lookup that succeeded; after an error the lookup is tried again.
        if (cachedResult != null && cachedResult.getError() == null && cachedResult.hasAdvertisingId()) {
            loadCallback.onSuccess(cachedResult.getAdvertisingId());
            return;
        }

        new AsyncTask<Context, Void, AdvertisingIdResult>() {

            @Override
            protected AdvertisingIdResult doInBackground(Context... params) {
                try {
                    // This call blocks, which is why it runs in doInBackground rather than on the
                    // calling thread.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                    return new AdvertisingIdResult(info.getId());
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception becomes an error result, so onPostExecute always receives a
                    // non-null result.
                    return new AdvertisingIdResult(e);
                }
            }

            @Override
            protected void onPostExecute(AdvertisingIdResult result) {
                cachedResult = result;

                // If getId returned null, the result has neither an id nor an error, and onFailure
                // is called with null.
                if (result.hasAdvertisingId()) {
                    loadCallback.onSuccess(result.getAdvertisingId());
                } else {
                    loadCallback.onFailure(result.getError());
                }
            }

        }.execute(context);
    }
}
