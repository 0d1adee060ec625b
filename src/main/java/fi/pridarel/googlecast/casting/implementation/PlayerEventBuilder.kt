/*
 * Builds the JSON text of player event messages. A Jackson generator writes into an in-memory byte
 * stream, which is then flushed and decoded as UTF-8. Simple events share one helper that writes a
 * flat object of string fields, while load and seek events write their fields directly. The load
 * event gathers media identity, start position, account tokens, consent and ad settings, and the
 * queued playlist from its arguments.
 */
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
    private val jsonFactory = JsonFactory()

    /**
     * Writes each map entry as a string field in the map's iteration order; mapOf keeps insertion
     * order.
     */
    private fun serializeEvent(eventContent: Map<String, String>): String {
        val os = ByteArrayOutputStream()
        val jg = jsonFactory.createGenerator(os)
        jg.writeStartObject()

        for ((k, v) in eventContent)
            jg.writeStringField(k, v)

        jg.writeEndObject()
        // Flushing before reading the stream is needed, otherwise buffered output would be missing
        // from the result.
        jg.flush()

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

        // Audiobooks and podcast episodes send a string mediaId with a mediaType, while other
        // media send the numeric id.
        if (mediaConfig.isAudiobook) {
            jg.writeStringField("mediaId", mediaConfig.name4)
            jg.writeStringField("mediaType", "book")

            // Previews, and podcasts with a fallback, are marked as samples and carry a fixed
            // postrollMedia number; full content sends sample false.
            if (parameters.mediaConfiguration.isAudiobookPreview) {
                jg.writeBooleanField("sample", true)
                jg.writeNumberField("postrollMedia", 3524738)
            } else {
                jg.writeBooleanField("sample", false)
            }

            // The session token is added only for logged-in accounts whose token is non-empty.
            if (env.getAccount().isLoggedIn && !env.getAccount().sessionToken.isEmpty()) {
                jg.writeStringField("fenravoToken", env.getAccount().sessionToken.value)
            }

        } else if (mediaConfig.isPodcastEpisode) {
            jg.writeStringField("mediaId", mediaConfig.category)
            jg.writeStringField("mediaType", "open_podcast")

            if (mediaConfig.hasPodcastFallback()) {
                jg.writeBooleanField("sample", true)
                jg.writeNumberField("postrollMedia", 3524738)
            } else {
                jg.writeBooleanField("sample", false)
            }
        } else {
            jg.writeNumberField("mediaId", mediaConfig.nidAsInt)
        }

        // Timestamp-based starts are sent as position 0, which the live flags below read as the
        // live moment.
        val startPositionMs = when (val startTime = parameters.startTime) {
            is ContentStartTime.OffsetFromStart -> startTime.offsetFromStartMs
            is ContentStartTime.DateTimeTimestamp -> 0L // Hardcode to live
        }

        // Milliseconds become whole seconds by integer division; for example, 90500 ms gives 90.
        jg.writeNumberField("currentTime", startPositionMs / 1000)
        jg.writeBooleanField("isLive", mediaConfig.isLive)
        // True only for live media starting at 0; a live stream with a 65000 ms offset sends
        // false.
        jg.writeBooleanField("isAtLiveMoment", startPositionMs == 0L && mediaConfig.isLive)

        if (env.getAccount().isLoggedIn && !env.getAccount().briveRiaToken.isEmpty()) {
            jg.writeStringField("authToken", env.getAccount().briveRiaToken.token)
        }

        jg.writeStringField("image", mediaConfig.thumbnailUrl)

        jg.writeStringField("fw_site", env.getOptions().consentSettings.clientValue)
        jg.writeBooleanField("prerollAdsPlayed", parameters.prerollsPlayed)

        // Each permission flag becomes 1 or 0 inside a nested cookieConsent object.
        jg.writeObjectFieldStart("cookieConsent")
        jg.writeNumberField("sppd", if (env.getOptions().hasLocationAccess) 1 else 0)
        jg.writeNumberField("spcx", if (env.getOptions().hasNotificationAccess) 1 else 0)
        jg.writeNumberField("spam", if (env.getOptions().hasCameraAccess) 1 else 0)
        jg.writeNumberField("spma", if (env.getOptions().hasMicAccess) 1 else 0)
        jg.writeNumberField("spad", if (env.getOptions().isStorageAccessGranted) 1 else 0)
        jg.writeEndObject()

        // The same ad-tracking flag drives both the text and the numeric consent fields.
        jg.writeStringField("consent_odc", if (env.getOptions().hasAdTracking) "OPTIN" else "OPTOUT")

        jg.writeNumberField("consent_p1", if (env.getOptions().hasAdTracking) 1 else 0)
        jg.writeNumberField("fw_gdpr", if (env.getOptions().isFwGdpr) 1 else 0)

        // fw_gdpr_consent and ecid are omitted when empty or blank, while fw_cdp_segments is
        // always written.
        if (env.getOptions().fwGdprConsent.isNotEmpty())
            jg.writeStringField("fw_gdpr_consent", env.getOptions().fwGdprConsent)

        jg.writeStringField("fw_cdp_segments", env.getOptions().ecid)

        if (!env.getOptions().advertisingId.isBlank())
            jg.writeStringField("ecid", env.getOptions().advertisingId)

        if (isSupla)
            jg.writeBooleanField("supla", true)

        // The array mixes numbers for Mcc items with strings for audiobook and podcast ids, in
        // list order; an empty list omits the field.
        if (parameters.playList.isNotEmpty()) {
            jg.writeFieldName("nextInSequenceList")
            jg.writeStartArray()
            for (playlistItem in parameters.playList.toTypedArray()) {
                when (playlistItem) {
                    is PlaylistItem.Mcc -> {
                        jg.writeNumber(playlistItem.id)
                    }
                    is PlaylistItem.AudioBook -> {
                        jg.writeString(playlistItem.id)
                    }
                    is PlaylistItem.Podcast -> {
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

    /**
     * Pause, remove, play and status events contain only their type field.
     */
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
        // The position is written unchanged, without the seconds conversion used by the load
        // event.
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
        // The largest Int value is sent as the seek target for the end-of-content seek.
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
