/*
 * Checks how TimeUtils formats times in Finnish local time on both sides of the daylight-saving
 * change, how it parses ISO times with and without milliseconds, and how parseSizeMap reads image
 * URLs keyed by size.
 */
package app.time

import com.fasterxml.jackson.databind.ObjectMapper
import fk.ImageKey
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUtilsTest {

    @Test
    fun formatsInFinnishTimeAcrossDaylightSaving() {
        val winter = DateTime(2024, 1, 15, 10, 5, DateTimeZone.UTC)
        // The string has no zone, and the asserts below show it is read as 21:30 UTC.
        val summer = TimeUtils.parseIsoDateTime("2024-06-30T21:30:00.000")!!

        // 10:05 UTC in January is 12:05 at UTC+2.
        assertEquals("15.1.2024 12:05", TimeUtils.dateTime(winter))
        // 21:30 UTC on 30 June is 00:30 on 1 July at UTC+3, which is why the date then formats as
        // 1.7.2024.
        assertEquals("00:30", TimeUtils.clockTime(summer))
        assertEquals("1.7.2024", TimeUtils.format(summer))
        // The start of day is local midnight on 1 July, which is 21:00 UTC on 30 June.
        assertEquals(DateTime(2024, 6, 30, 21, 0, DateTimeZone.UTC).millis, TimeUtils.startOfDay(summer).millis)
    }

    @Test
    fun timeWithoutMillisecondsIsReadAsUtcLikeTheFullForm() {
        // The stand-in writes times without milliseconds; they go through the fallback parser.
        val short = TimeUtils.parseIsoDateTime("2024-06-30T21:30:00Z")!!
        val full = TimeUtils.parseIsoDateTime("2024-06-30T21:30:00.000Z")!!

        assertEquals(full.millis, short.millis)
        assertEquals("00:30", TimeUtils.clockTime(short))
        assertEquals("1.7.2024", TimeUtils.format(short))
    }

    @Test
    fun sizeMapSkipsBlankUrlsAndReadsAnArrayFromItsFirstElement() {
        // Only the first array element is read. The blank 640x360 URL is dropped, and the key
        // main, which is not a size, maps to ImageKey(0, 0).
        val node = ObjectMapper().readTree("""[{"1280x720": "https://img/a.jpg", "640x360": " ", "main": "https://img/m.jpg"}, {}]""")

        assertEquals(
            mapOf(ImageKey(1280, 720) to "https://img/a.jpg", ImageKey(0, 0) to "https://img/m.jpg"),
            parseSizeMap(node)
        )
    }
}
