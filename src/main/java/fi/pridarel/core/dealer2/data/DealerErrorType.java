/*
 * Enumerates error codes, mapping each constant except NO_ERROR to a snake-case string through
 * Gson's SerializedName. Gson falls back to the constant name for NO_ERROR, so it reads and writes
 * as the text NO_ERROR. getEntries exposes a list of all constants built once at class load.
 */
package fi.pridarel.core.dealer2.data;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DealerErrorType {
    /**
     * NO_ERROR is the only constant here without a SerializedName.
     */
    NO_ERROR,
    @SerializedName("access_token_invalid")
    ACCESS_TOKEN_INVALID,
    @SerializedName("access_token_not_found")
    ACCESS_TOKEN_NOT_FOUND,
    @SerializedName("address_invalid")
    ADDRESS_INVALID,
    @SerializedName("address_required")
    ADDRESS_REQUIRED,
    @SerializedName("external_subscription")
    EXTERNAL_SUBSCRIPTION,
    @SerializedName("card_invalid")
    CARD_INVALID,
    @SerializedName("csrf_invalid")
    CSRF_INVALID,
    @SerializedName("payment_required")
    PAYMENT_REQUIRED,
    @SerializedName("payment_problem")
    PAYMENT_PROBLEM,
    @SerializedName("resubmit_card")
    RESUBMIT_CARD,
    @SerializedName("price_archived")
    PRICE_ARCHIVED,
    @SerializedName("price_not_found")
    PRICE_NOT_FOUND,
    @SerializedName("price_type_not_allowed")
    PRICE_TYPE_NOT_ALLOWED,
    @SerializedName("product_not_found")
    PRODUCT_NOT_FOUND,
    @SerializedName("subscription_exists")
    SUBSCRIPTION_EXISTS,
    @SerializedName("third_party_customer")
    THIRD_PARTY_CUSTOMER,
    @SerializedName("trial_not_available")
    TRIAL_NOT_AVAILABLE,
    @SerializedName("sca_required")
    SCA_REQUIRED;

    /**
     * Declared raw but holds only DealerErrorType values; it is final and assigned once, in the
     * static block below.
     */
    private static final EnumEntries ENTRIES;

    public static EnumEntries<DealerErrorType> getEntries() {
        return ENTRIES;
    }

    static {
        // The static block runs after all constants exist, so values() yields them in declaration
        // order, with NO_ERROR first.
        DealerErrorType[] all = values();
        ENTRIES = EnumEntriesKt.enumEntries(all);
    }
}
