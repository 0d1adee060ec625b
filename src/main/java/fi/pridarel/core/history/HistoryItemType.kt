/*
 * Kinds of history item, each given lowercase JSON text through c_2.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

import java.util.Locale

@Keep
enum class HistoryItemType {

    @c_2("book")
    BOOK,

    @c_2("podcast")
    PODCAST,

    @c_2("video")
    VIDEO;

    /**
     * Locale.ROOT makes PODCAST become podcast on any device locale, matching its c_2 text.
     */
    fun asQueryParameter(): String = this.name.lowercase(Locale.ROOT)
}
