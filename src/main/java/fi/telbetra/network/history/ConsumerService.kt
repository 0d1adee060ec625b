/*
 * Lists the two consumer services, each tagged with a lowercase string.
 */
package fi.telbetra.network.history

import j9.c_2

enum class ConsumerService {
    @c_2("ruutu")
    RUUTU,

    @c_2("supla")
    SUPLA;

    /**
     * For example, RUUTU gives "ruutu", the same string as its annotation.
     */
    fun asQueryParameter() = name.lowercase()
}
