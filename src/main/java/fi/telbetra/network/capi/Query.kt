/*
 * Holds query params and url, which default to empty in the constructor.
 */
package fi.telbetra.network.capi

class Query(
        val params: Map<String, String> = mapOf(),
        val url: String = ""
)
