/*
 * Image strings for a label; both fall back to empty text.
 */
package fi.telbetra.network.structure

class Image (
    val default: String = "",
    val hover: String = ""
)
