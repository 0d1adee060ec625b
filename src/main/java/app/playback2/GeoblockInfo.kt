/*
 * Turns an XML geoblock document into a GeoblockInfo holding a blocked flag and, only when
 * blocked, the geoblock element's inner markup. `empty` stands for "no information", and any parse
 * failure is rethrown as AppRuntimeException.
 */
package app.playback2

import app.backend.AppRuntimeException
import org.jsoup.Jsoup as MarkupReader
import org.jsoup.parser.Parser as MarkupParser

class GeoblockInfo(
    val blocked: Boolean,
    val message: String
) {
    companion object {
        private val EMPTY = GeoblockInfo(false, "")

        val empty: GeoblockInfo
            get() = EMPTY

        fun parse(xml: String): GeoblockInfo {
            try {
                val geoblock = MarkupReader.parse(xml, "", MarkupParser.xmlParser())
                    .getElementsByTag("xml")
                    .first()
                    .getElementsByTag("geoblock")
                    .first()

                // Only a status of "true", in any letter case, counts as blocked. A missing or
                // other status parses as false.
                val isEnabled = java.lang.Boolean.parseBoolean(geoblock.attr("status"))
                val htmlMessage = if (isEnabled) geoblock.html() else ""
                return GeoblockInfo(isEnabled, htmlMessage)
            } catch (e: Exception) {
                throw AppRuntimeException("Could not parse geoblocking information", e)
            }
        }
    }
}
