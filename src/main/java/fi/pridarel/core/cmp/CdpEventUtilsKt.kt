/*
 * Helpers shared by the CDP code: a consent gate that needs all six permission flags, a y/n flag
 * formatter, and extraction of segment IDs from Edge response handles.
 */
package fi.pridarel.core.cmp

import fk.BaseAnalyticsTracker
import com.adobe.marketing.mobile.EdgeEventHandle

fun List<EdgeEventHandle>.toPayloadString(): String = joinSegmentIds(this)

/**
 * True only when storage, location, notification, camera, mic and ad-tracking access are all true;
 * any single false blocks CDP traffic.
 */
fun isAllConsented(pridarelEnv: BaseAnalyticsTracker) =
    allPurposesEnabled(pridarelEnv)

private fun allPurposesEnabled(pridarelEnv: BaseAnalyticsTracker) = with(pridarelEnv.getOptions()) {
    isStorageAccessGranted &&
            hasLocationAccess &&
            hasNotificationAccess &&
            hasCameraAccess &&
            hasMicAccess &&
            hasAdTracking
}

fun Boolean.toYesNoFlag(): String = if (this)
    "y" else "n"

// Joins the first value of every segment found in "appCdpSegments" payloads into a comma-separated list
private fun joinSegmentIds(eventHandles: List<EdgeEventHandle>): String =
    if (eventHandles.isEmpty()) {
        ""
    } else
        try {
            // For example, an appCdpSegments payload whose segments are [{id=a},{id=b}] gives
            // "a,b". Each segment contributes its map's first value, and an empty segment map
            // throws, so the whole result becomes an empty string.
            eventHandles.asSequence()
                .map { it.payload }
                .flatten()
                .filter { it["alias"] == "appCdpSegments" }
                .flatMap { it.segments() }
                .map { it.values.first() }
                .joinToString(separator = ",")
        } catch (e: Exception) {
            ""
        }

/**
 * A missing segments entry, or one that is not a list, yields no segments.
 */
private fun Map<String, Any>.segments(): Sequence<Map<String, String>> =
    ((this["segments"] as? List<Map<String, String>>)?.asSequence() ?: emptySequence())
