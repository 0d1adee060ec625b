/*
 * Pairs a book guid with its download State, a progress value and a RichieBook that may be null.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class OfflineBook(
    val guid: String,
    val state: State,
    val dlProgress: Int,
    val book: RichieBook?
) {
    @Keep
    enum class State {
        DOWNLOADED,
        CAN_DOWNLOAD,
        CAN_RESUME_DOWNLOAD,
        DOWNLOADING,
        NOT_AVAILABLE,
        FAILED
    }
}
