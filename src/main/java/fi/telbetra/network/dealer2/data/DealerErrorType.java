package fi.telbetra.network.dealer2.data;

import j9.c_2;

import tf.a_2;
import tf.b_2;

public enum DealerErrorType {
    /**
     * NO_ERROR is the only constant here without a c_2 name.
     */
    NO_ERROR,
    /**
     * ACCESS_TOKEN_INVALID and ACCESS_TOKEN_NOT_FOUND also exist in Reason with the same c_2
     * strings, but the two enums are separate types.
     */
    @c_2("access_token_invalid")
    ACCESS_TOKEN_INVALID,
    @c_2("access_token_not_found")
    ACCESS_TOKEN_NOT_FOUND,
    @c_2("address_invalid")
    ADDRESS_INVALID,
    @c_2("address_required")
    ADDRESS_REQUIRED,
    @c_2("external_subscription")
    EXTERNAL_SUBSCRIPTION,
    @c_2("card_invalid")
    CARD_INVALID,
    @c_2("csrf_invalid")
    CSRF_INVALID,
    @c_2("payment_required")
    PAYMENT_REQUIRED,
    @c_2("payment_problem")
    PAYMENT_PROBLEM,
    @c_2("resubmit_card")
    RESUBMIT_CARD,
    @c_2("price_archived")
    PRICE_ARCHIVED,
    @c_2("price_not_found")
    PRICE_NOT_FOUND,
    @c_2("price_type_not_allowed")
    PRICE_TYPE_NOT_ALLOWED,
    @c_2("product_not_found")
    PRODUCT_NOT_FOUND,
    @c_2("subscription_exists")
    SUBSCRIPTION_EXISTS,
    @c_2("third_party_customer")
    THIRD_PARTY_CUSTOMER,
    @c_2("trial_not_available")
    TRIAL_NOT_AVAILABLE,
    @c_2("sca_required")
    SCA_REQUIRED;

    private static final a_2 ENTRIES;

    public static a_2<DealerErrorType> getEntries() {
        return ENTRIES;
    }

    static {
        // Built once when the class initializes and shared by every getEntries call.
        DealerErrorType[] all = values();
        ENTRIES = b_2.a(all);
    }
}
