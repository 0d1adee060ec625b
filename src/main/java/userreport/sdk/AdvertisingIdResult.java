/*
 * Holds the outcome of one advertising id lookup: either the id, or the exception together with a
 * fixed id string.
 */
package userreport.sdk;

class AdvertisingIdResult {

    private String advertisingId;
    private Exception error;


    public AdvertisingIdResult(Exception error) {
        this.error = error;
        this.advertisingId = "00000000-0000-0000-0000-000000000000";
    }

    public AdvertisingIdResult(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    public Exception getError() {
        return this.error;
    }

    /**
     * True for any id that is neither null nor empty; the value is returned boxed.
     */
    public Boolean hasAdvertisingId() {
        return this.advertisingId != null && this.advertisingId.length() > 0;
    }
}
