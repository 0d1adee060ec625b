/*
 * Nested holders for a paywall response: a content block with generation time, hit count,
 * CapiPaywallResponse items and a query carrying app and client params. Every field has an empty
 * or zero constructor default.
 */
package fi.telbetra.network.dealer.data

import fi.telbetra.network.dealer2.data.CapiPaywallResponse

class CapiPaywall2Response(
        val content: Content = Content(),
        val id: String = "",
        val type: String = "",
        val uuid: String = ""
) {
    class Content(
        val generated: Long = 0L,
        val hits: Int = 0,
        val items: List<CapiPaywallResponse> = listOf(),
        val query: Query = Query()
    ) {
        class Query(
            val params: Params = Params(),
            val url: String = ""
        ){
            class Params(
                val app: String = "",
                val client: String = ""
            )
        }
    }
}
