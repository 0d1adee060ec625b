/*
 * Holds one book's catalogue data as a serializable record, with a shared EMPTY placeholder. Its
 * helpers read the optional full audio and build a share link from the guid.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import fi.pridarel.core.opal.domain.OpalOnlineRights
import java.io.Serializable

@Keep
data class RichieBook (
        val guid: String,
        val author: String,
        val title: String,
        val publisher: Int,
        val extra: Extra?,
        val publication_date: String,
        val cover_url: String?,
        val cover_width: Int,
        val cover_height: Int,
        val publisher_name: String,
        val version: Int,
        val audio: RichieAudio?,
        val audio_duration: Long,
        val audio_sample: RichieAudio,
        val audio_sample_duration: Long,
        val has_audio: Boolean,
        val has_epub: Boolean,
        val is_freely_available: Boolean,
        val opalOnlineRights: List<OpalOnlineRights>?
) : Serializable {
    companion object {
        /**
         * A shared placeholder with zero numbers, no audio items, and in extra a null category and
         * description, empty strings and false.
         */
        val EMPTY =
                RichieBook(
                        "",
                        "",
                        "",
                        0,
                        Extra(null, null, is_podcast = false),
                        "",
                        "",
                        0,
                        0,
                        "",
                        0,
                        RichieAudio(emptyList()),
                        0,
                        RichieAudio(emptyList()),
                        0,
                        false,
                        false,
                        false,
                        null
                )
    }

    /**
     * Only the full audio's items are returned, never those of audio_sample. A null audio gives an
     * empty list, so callers need no null check; EMPTY also yields an empty list.
     */
    fun getItemsToDownload(): List<RichieAudioItem> {
        return audio?.items ?: emptyList()
    }

    fun getShareUrl(): String {
        // The link is the fixed prefix plus the guid with no encoding, so for EMPTY it ends at the
        // trailing slash.
        return "https://books.example/book/$guid"
    }
}
