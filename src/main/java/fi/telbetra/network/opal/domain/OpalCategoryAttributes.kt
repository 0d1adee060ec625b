/*
 * Describes a category; parent and metadata are nullable, so either may be absent.
 */
package fi.telbetra.network.opal.domain

class OpalCategoryAttributes(
    val display_name: String,
    val group: String,
    val parent: String?,
    val weight: Int,
    val image: String,
    val metadata: OpalCategoryAttributesMetaData?
)
