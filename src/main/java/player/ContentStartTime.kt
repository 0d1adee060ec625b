/*
 * Where content starts: a millisecond offset from its start, or a timestamp.
 */
package player

import java.io.Serializable

sealed class ContentStartTime : Serializable {
    data class OffsetFromStart(val offsetFromStartMs: Long) : ContentStartTime()
    data class DateTimeTimestamp(val timestampMs: Long): ContentStartTime()
}
