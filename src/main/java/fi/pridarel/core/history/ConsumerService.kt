/*
 * Enum of consumer services, each given lowercase JSON text through c_2.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

import java.util.Locale

@Keep
enum class ConsumerService {
    @c_2("ruutu")
    RUUTU,

    @c_2("supla")
    SUPLA;

    /**
     * Locale.ROOT makes RUUTU become ruutu on any device locale, matching its c_2 text.
     */
    fun asQueryParameter(): String = this.name.lowercase(Locale.ROOT)
}
