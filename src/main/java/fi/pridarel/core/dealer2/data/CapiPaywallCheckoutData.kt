/*
 * Carries checkout details for one plan, including nested required plans of the same type and an
 * actions and intervals list. When these fields are left out of the constructor call, the optional
 * error fields default to null and code defaults to -1.
 */
package fi.pridarel.core.dealer2.data

class CapiPaywallCheckoutData(
    val name: String,
    val title: String,
    val price: String,
    val price_raw: Int,
    val variant: String,
    val csrf: String?,
    val productId: String,
    val planId: String,
    val requiredPlans: List<CapiPaywallCheckoutData>,
    val active: Boolean,
    val type: String?,
    val actions: List<CheckoutDataAction>,
    val intervals: List<CheckoutDataInterval>,
    val errorType: DealerErrorType? = null,
    val error: String? = null,
    val message: String? = null,
    val action: CapiPaywallResponse.ErrorAction? = null,
    val code: Int = -1
)
