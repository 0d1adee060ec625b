/*
 * Resolves a single id to a navigation target by trying it first as a series and then as a video.
 * When both lookups come back empty or fail, the result is NotFound.
 */
package fi.pridarel.ruutu2.domain.usecase

import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.core.gatling.data.DynamicGatlingSeries

class SearchUseCase(
    private val dynamicGatlingApiRepository: DynamicGatlingApiRepository
) {
    suspend fun tryToFindContentById(id: String?): SearchResult {
        if (id == null) {
            return SearchResult.NotFound
        }

        // Any exception from the series lookup becomes null, so the video lookup is still tried.
        // Only the first series returned is used.
        val series: DynamicGatlingSeries? = runCatching { dynamicGatlingApiRepository.getSeriesByIds(id).firstOrNull() }.getOrNull()
        if (series != null) {
            val target = CapiV2Target(
                type = CapiItemType.SERIES,
                value = series.id.toString()
            )
            return SearchResult.Success(target)
        }

        // A failed video lookup is treated the same as a missing video.
        val video = runCatching { dynamicGatlingApiRepository.getVideoSuspend(id) }.getOrNull()
        if (video == null) {
            return SearchResult.NotFound
        }

        val target = CapiV2Target(
            type = CapiItemType.MOVIE,
            value = video.mediaId.toString()
        )
        return SearchResult.Success(target)
    }

    sealed class SearchResult {
        data class Success(val target: CapiV2Target) : SearchResult()
        object NotFound : SearchResult()
    }
}
