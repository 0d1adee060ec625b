/*
 * Represents one category as type, string id and attributes, without Serializable.
 */
package fi.telbetra.network.opal.domain

class OpalCategory(
    val type: String,
    val id: String,
    val attributes: OpalCategoryAttributes
)
