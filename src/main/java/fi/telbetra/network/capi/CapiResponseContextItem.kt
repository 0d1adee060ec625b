/*
 * Name with optional content, listed in a response's context.
 */
package fi.telbetra.network.capi

class CapiResponseContextItem(
    val name: String,
    val content: String? = null
)
