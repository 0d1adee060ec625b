/*
 * Shared Joda pattern, hours:minutes:seconds:fraction, used to parse ad break positions.
 */
package app.playback2

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormat as TimeFormat

internal object TimeFormats {
    val formatter: DateTimeFormatter = TimeFormat.forPattern("HH:mm:ss:SS")
}
