/*
 * Models the two shapes a paywall response can take. The deserializer in CapiPaywallResponseKt
 * picks Success or Error from the JSON. Both share the display fields and the checkout data, and
 * only Success carries markdown, disabled bullets and toggles.
 */
package fi.telbetra.network.dealer2.data

sealed class CapiPaywallResponse {
    class Success(
        val id: String,
        val uuid: String,
        val type: String,
        val price: String?,
        val price_suffix: String?,
        val variant: String?,
        val icon: String,
        val title: String,
        val markdown: String,
        val title_suffix: String?,
        val description: String?,
        val footer: String?,
        val bullets: List<String>,
        val disabledBullets: List<String>,
        val buttons: List<CapiPaywallButton>,
        val checkout_data: CapiPaywallCheckoutData,
        val toggles: List<CapiPaywallToggle>?
    ) : CapiPaywallResponse() {

        /**
         * Keeps only the toggles whose checkout data is not active, so toggles with active flags
         * [true, false] give just the second. A null toggles list yields an empty list.
         */
        fun getFeatureToggles(): List<CapiPaywallToggle> {
            return toggles?.filter { !it.checkout_data.active } ?: emptyList()
        }
    }

    class Error(
        val id: String,
        val uuid: String,
        val type: String,
        val price: String?,
        val variant: String?,
        val icon: String,
        val title: String,
        val description: String?,
        val footer: String?,
        val bullets: List<String>,
        val buttons: List<CapiPaywallButton>,
        val checkout_data: CapiPaywallCheckoutData
    ) : CapiPaywallResponse()

    /**
     * Referenced by CapiPaywallCheckoutData.action, and it wraps an optional error type.
     */
    class ErrorAction(val type: DealerErrorType?)
}
