/*
 * Receives AdvertisingIdLoader's outcome: the id on success, or the lookup's exception.
 */
package userreport.sdk;

interface LoadCallback {
    void onSuccess(String advertisingId);

    void onFailure(Exception ex);
}
