/*
 * Rebuilds the stored search suggestions from remote data. Logos are downloaded first through
 * Glide and mapped from each related ID to a local file URI. Then all series and videos are
 * fetched and turned into suggestion rows, each taking its icon from that map by its library
 * value. The whole table is replaced in one call.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import fi.pridarel.core.opal.api.OpalApiRepository
import logging.Log2
import app.logo.LogoApi
import java.util.Locale

class QuickSearchUseCases(
    private val searchSuggestionDatabase: SearchSuggestionDatabase,
    private val opalApiRepository: OpalApiRepository,
    private val logoApi: LogoApi
) {

    private suspend fun fetchLogos(context: Context): Map<String, String> {
        val mapping = mutableMapOf<String, String>()
        val logos = logoApi.fetchLogos()
        logos.icons.forEach { entry ->
            // Downloads the logo into Glide's cache and blocks until its file is available
            val image = Glide.with(context.applicationContext).downloadOnly().load(entry.images.size2).submit().get()
            // Every related ID of a logo points to the same cached file; a later logo sharing an
            // ID overwrites the earlier mapping.
            Uri.fromFile(image).let { uri ->
                entry.related_ids.forEach { mapping[it] = uri.toString() }
            }
        }
        return mapping
    }

    /** Refreshes all suggestions */
    suspend fun refreshSuggestions(context: Context) {
        val logoIds = fetchLogos(context)
        val rawSeries = opalApiRepository.getAllSeries()
        val rawVideos = opalApiRepository.getAllVideos()
        // Series and videos are converted alike, and an item whose library has no logo gets an
        // empty icon string.
        val suggestions = (rawSeries + rawVideos).map { video ->
            SuggestionEntry(
                    id = video.id,
                    type = video.type.uppercase(Locale.ROOT),
                    display_name = video.attributes.display_name,
                    identifier_key = video.attributes.originalName,
                    icon = logoIds[video.attributes.library] ?: ""
            )
        }
        searchSuggestionDatabase.getSuggestionDao().replaceAll(suggestions)
        Log2.info("Refreshed suggestions")
    }
}
