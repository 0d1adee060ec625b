/*
 * Holds the extra category data, which is only a background color string.
 */
package fi.telbetra.network.opal.domain

class OpalCategoryAttributesMetaData(
    val bg_color: String
)
