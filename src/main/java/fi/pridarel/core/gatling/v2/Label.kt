/*
 * Menu label; toString yields only text, so string templates print the visible text.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class Label(val ds_icon: String? = null,
                 val image: Image? = null,
                 val text: String) {
    override fun toString() = text
}
