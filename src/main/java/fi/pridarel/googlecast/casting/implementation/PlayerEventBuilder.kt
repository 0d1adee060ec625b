package fi.pridarel.googlecast.casting.implementation

import fk.BaseAnalyticsTracker
import com.fasterxml.jackson.core.JsonFactory
import java.io.ByteArrayOutputStream
import player.ContentStartTime
import player.LoadContext
import player.PlaylistItem

/**
 * Constructs JSON-strings of player event messages.
 */
internal class PlayerEventBuilder {
    /**
     * One factory is reused for every event, and each event gets its own generator and buffer.
     */
    private val jsonFactory = JsonFactory()

    /**
     * Writes a flat object of string fields in the map's iteration order. An empty map gives {}.
     */
    private fun serializeEvent(eventContent: Map<String, String>): String {
        val os = ByteArrayOutputStream()
        val jg = jsonFactory.createGenerator(os)
        jg.writeStartObject()

        for ((k, v) in eventContent)
            jg.writeStringField(k, v)

        jg.writeEndObject()
        jg.flush()

        // The generator must be flushed before the buffer is read, or buffered output would be
        // missing from the result.
        val result = os.toString("UTF-8")
        jg.close()
        return result
    }

    fun buildLoadEvent(parameters: LoadContext, env: BaseAnalyticsTracker, isSupla: Boolean): String {
        val os = ByteArrayOutputStream()
        val jg = jsonFactory.createGenerator(os)
        jg.writeStartObject()

        jg.writeStringField("type", "load")

        val mediaConfig = parameters.mediaConfiguration

        // Books and open podcasts send a string mediaId plus mediaType. Anything else sends a
        // numeric mediaId and no mediaType.
        if (mediaConfig.isBook()) {
            jg.writeStringField("mediaId", mediaConfig.bookId())
            jg.writeStringField("mediaType", "book")

            if (parameters.mediaConfiguration.isBookSample()) {
                jg.writeBooleanField("sample", true)
                jg.writeNumberField("postrollMedia", 3524738)
            } else {
                jg.writeBooleanField("sample", false)
            }

            // The session token is sent only for logged-in users whose token is available.
            if (env.account.isLoggedIn() && !env.account.sessionToken().isUnavailable()) {
                jg.writeStringField("fenravoToken", env.account.sessionToken().value())
            }

        } else if (mediaConfig.isOpenPodcast()) {
            jg.writeStringField("mediaId", mediaConfig.openPodcastId())
            jg.writeStringField("mediaType", "open_podcast")

            if (mediaConfig.isOpenPodcastSample()) {
                jg.writeBooleanField("sample", true)
                jg.writeNumberField("postrollMedia", 3524738)
            } else {
                jg.writeBooleanField("sample", false)
            }
        } else {
            jg.writeNumberField("mediaId", mediaConfig.mediaId())
        }

        // A date-time start is sent as position 0, which also makes a live stream count as at the
        // live moment.
        val startPositionMs = when (val startTime = parameters.startTime) {
            is ContentStartTime.OffsetFromStart -> startTime.offsetFromStartMs
            is ContentStartTime.DateTimeTimestamp -> 0L // Hardcode to live
        }

        // Milliseconds are truncated to whole seconds, so 90500 ms sends currentTime 90.
        jg.writeNumberField("currentTime", startPositionMs / 1000)
        jg.writeBooleanField("isLive", mediaConfig.isLive())
        // True only for live media starting at 0 ms.
        jg.writeBooleanField("isAtLiveMoment", startPositionMs == 0L && mediaConfig.isLive())

        if (env.account.isLoggedIn() && !env.account.authToken().isEmpty()) {
            jg.writeStringField("authToken", env.account.authToken().token)
        }

        jg.writeStringField("image", mediaConfig.image())

        jg.writeStringField("fw_site", env.options.fwSite())
        jg.writeBooleanField("prerollAdsPlayed", parameters.prerollsPlayed)

        // Each consent flag is sent as 1 or 0 inside a nested cookieConsent object.
        jg.writeObjectFieldStart("cookieConsent")
        jg.writeNumberField("sppd", if (env.options.hasSppdConsent()) 1 else 0)
        jg.writeNumberField("spcx", if (env.options.hasSpcxConsent()) 1 else 0)
        jg.writeNumberField("spam", if (env.options.hasSpamConsent()) 1 else 0)
        jg.writeNumberField("spma", if (env.options.hasSpmaConsent()) 1 else 0)
        jg.writeNumberField("spad", if (env.options.hasSpadConsent()) 1 else 0)
        jg.writeEndObject()

        jg.writeStringField("consent_odc", if (env.options.isOdcOptIn()) "OPTIN" else "OPTOUT")

        jg.writeNumberField("consent_p1", if (env.options.hasP1Consent()) 1 else 0)
        jg.writeNumberField("fw_gdpr", if (env.options.isFwGdpr()) 1 else 0)

        // fw_gdpr_consent is omitted when empty and ecid when blank, while fw_cdp_segments is
        // always written.
        if (env.options.fwGdprConsent().isNotEmpty())
            jg.writeStringField("fw_gdpr_consent", env.options.fwGdprConsent())

        jg.writeStringField("fw_cdp_segments", env.options.fwCdpSegments())

        if (!env.options.ecid().isBlank())
            jg.writeStringField("ecid", env.options.ecid())

        if (isSupla)
            jg.writeBooleanField("supla", true)

        // The array is left out entirely for an empty playlist. Numeric ids become numbers and the
        // other ids become strings, in playlist order.
        if (parameters.playList.isNotEmpty()) {
            jg.writeFieldName("nextInSequenceList")
            jg.writeStartArray()
            for (playlistItem in parameters.playList.toTypedArray()) {
                when (playlistItem) {
                    is PlaylistItem.NumericId -> {
                        jg.writeNumber(playlistItem.id)
                    }
                    is PlaylistItem.StringId -> {
                        jg.writeString(playlistItem.id)
                    }
                    is PlaylistItem.AlternateStringId -> {
                        jg.writeString(playlistItem.id)
                    }
                }
            }
            jg.writeEndArray()
        }

        jg.writeEndObject()
        jg.flush()

        val result = os.toString("UTF-8")
        jg.close()
        return result
    }

    fun buildPauseEvent(): String =
        serializeEvent(
            mapOf(
                "type" to "pause"
            )
        )

    fun buildRemoveEvent(): String =
        serializeEvent(
            mapOf(
                "type" to "remove"
            )
        )

    fun buildPlayEvent(): String =
        serializeEvent(
            mapOf(
                "type" to "play"
            )
        )

    fun buildSeekEvent(positionMs: Long): String {
        val os = ByteArrayOutputStream()
        val jg = jsonFactory.createGenerator(os)
        jg.writeStartObject()

        jg.writeStringField("type", "seek")
        // seekTo is sent in milliseconds as given, unlike the load event's currentTime, which is
        // in seconds.
        jg.writeNumberField("seekTo", positionMs)

        // TODO: serializeEvent + param ?!
        jg.writeEndObject()
        jg.flush()

        val result = os.toString("UTF-8")
        jg.close()
        return result
    }

    fun buildSeekToEndEvent(): String {
        val os = ByteArrayOutputStream()
        val jg = jsonFactory.createGenerator(os)
        jg.writeStartObject()

        jg.writeStringField("type", "seek")
        // Integer.MAX_VALUE is sent as the target position when seeking to the end.
        jg.writeNumberField("seekTo", Integer.MAX_VALUE)

        // TODO: serializeEvent + param ?!
        jg.writeEndObject()
        jg.flush()

        val result = os.toString("UTF-8")
        jg.close()
        return result
    }

    fun buildStatusEvent(): String =
        serializeEvent(
            mapOf(
                "type" to "status"
            )
        )
}
