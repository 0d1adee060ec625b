package app.time

import fk.ImageKey
import app.consent.DateFormats
import com.fasterxml.jackson.databind.JsonNode
import logging.Log2
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import timeformat.FormatterFactory
import timeformat.PatternFormatters

private val formatter: DateTimeFormatter = FormatterFactory.isoFormatter()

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
            // Here Z is a literal, and the zone comes from DateFormats.zone.
            PatternFormatters.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .s(DateFormats.zone).d(isoDateTime)
        } catch (e1: Exception) {
            Log2.e(e1, "Failed to parse ISO datetime: $input")
            // When both parsers fail, the error is logged and null is returned instead of thrown.
            null
        }
    }
}

fun parseSizeMap(node: JsonNode): Map<ImageKey, String> {
    // an array node is read from its first element
    val values = JsonListParser.mapFields(if (node.X()) node.d0(0) else node) { asTextOrEmpty(it) }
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
