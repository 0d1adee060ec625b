/*
 * Holds one product identifier as a public string constant.
 */
package fi.telbetra.network.mcc.v1;

public final class ProductKt {
    public static final String REGISTERED_PRODUCT_ID = "2687403";
}
