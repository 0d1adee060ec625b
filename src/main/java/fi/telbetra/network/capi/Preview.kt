/*
 * Plain data holder for a preview's type, id, url and enabled flag.
 */
package fi.telbetra.network.capi

class Preview(
        val type: String,
        val id: String,
        val url: String,
        val enabled: Boolean
)
