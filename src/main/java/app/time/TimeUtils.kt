package app.time

import fk.ImageKey
import app.time.TimeUtils as DateFormats
import com.fasterxml.jackson.databind.JsonNode
import logging.Log2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

private val formatter: DateTimeFormatter = ISODateTimeFormat.dateTime()

fun parseIsoDateTime(input: String): DateTime? {
    // Z is appended only when absent, so both formatters always see a Z suffix.
    val isoDateTime = if (input.endsWith("Z")) {
        input
    } else {
        "${input}Z"
    }
    return try {
        formatter.parseDateTime(isoDateTime)
    } catch (e: Exception) {
        try {
            // Here Z is a literal read as UTC, and the result is given in DateFormats.zone.
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .withZoneUTC().parseDateTime(isoDateTime).withZone(DateFormats.zone)
        } catch (e1: Exception) {
            Log2.e(e1, "Failed to parse ISO datetime: $input")
            // When both parsers fail, the error is logged and null is returned instead of thrown.
            null
        }
    }
}

fun parseSizeMap(node: JsonNode): Map<ImageKey, String> {
    // an array node is read from its first element
    val values = JsonListParser.mapFields(if (node.isArray) node.get(0) else node) { asTextOrEmpty(it) }
    return values
        .mapNotNull { (sizeKey, url) ->
            if (url.isNullOrBlank()) {
                null
            } else {
                val key = ImageKey.parseSize(sizeKey)
                // If two size keys parse to the same ImageKey, toMap keeps the later one.
                key to url
            }
        }
        .toMap()
}

private fun asTextOrEmpty(node: JsonNode): String {
    return node.asText("")
}

/**
 * Date and time helpers in Finnish time, and the functions above under one name (also for Java).
 */
object TimeUtils {
    val finnishTimeZone: DateTimeZone = DateTimeZone.forID("Europe/Helsinki")
    val zone: DateTimeZone get() = finnishTimeZone

    private val dateFormat = DateTimeFormat.forPattern("d.M.yyyy").withZone(finnishTimeZone)
    private val clockFormat = DateTimeFormat.forPattern("HH:mm").withZone(finnishTimeZone)
    private val dateTimeFormat = DateTimeFormat.forPattern("d.M.yyyy HH:mm").withZone(finnishTimeZone)

    fun parseIsoDateTime(input: String): DateTime? = app.time.parseIsoDateTime(input)

    @JvmStatic
    fun parseSizeMap(node: JsonNode): Map<ImageKey, String> = app.time.parseSizeMap(node)

    fun now(): DateTime = DateTime.now(finnishTimeZone)

    /** An ISO date time (offset optional) in Finnish time; null when blank or not a date. */
    fun parseDateTime(text: String): DateTime? = if (text.isBlank()) null else try {
        ISODateTimeFormat.dateTimeParser().withZone(finnishTimeZone).parseDateTime(text)
    } catch (e: IllegalArgumentException) {
        null
    }

    fun startOfDay(time: DateTime): DateTime = time.withZone(finnishTimeZone).withTimeAtStartOfDay()

    fun format(time: DateTime): String = dateFormat.print(time)

    fun clockTime(time: DateTime): String = clockFormat.print(time)

    fun dateTime(time: DateTime): String = dateTimeFormat.print(time)

    fun formatDateTime(time: DateTime): String = dateTime(time)
}
