/*
 * Builds User-Agent from a fixed prefix and the http.agent property.
 */
package fi.pridarel.ruutu2.di

object UserAgentProvider {
    @JvmStatic
    fun userAgent(): String = "Ruutu/614 ${System.getProperty("http.agent") ?: ""}"
}
