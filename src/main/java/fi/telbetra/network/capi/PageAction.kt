/*
 * An Action subtype whose only data is the page_id string.
 */
package fi.telbetra.network.capi

class PageAction(
        val page_id: String
) : Action()
