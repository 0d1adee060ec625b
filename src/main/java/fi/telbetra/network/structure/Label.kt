/*
 * Menu label text with an optional icon and image; toString yields only the text.
 */
package fi.telbetra.network.structure

class Label (
    val ds_icon : String? = null,
    val image : Image? = null,
    val text: String
) {
    override fun toString(): String {
        return text
    }
}
