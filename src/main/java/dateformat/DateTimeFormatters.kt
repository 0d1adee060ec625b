package dateformat

import app.time.TimeUtils
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

object DateTimeFormatters {
    /** Parses ISO date times (offset optional) into Finnish time. */
    fun forParsing(): DateTimeFormatter = ISODateTimeFormat.dateTimeParser().withZone(TimeUtils.finnishTimeZone)
}
