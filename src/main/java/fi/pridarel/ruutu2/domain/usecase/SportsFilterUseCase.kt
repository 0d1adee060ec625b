/*
 * Connects sports filtering to two sources. The API supplies the series that can be filtered, and
 * the guide state repository stores and emits the ids of the selected series.
 */
package fi.pridarel.ruutu2.domain.usecase

import app.browsing.carousel.FilterableSportSeries
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.ruutu2.repository.SportsGuideStateRepository
import kotlinx.coroutines.flow.Flow

class SportsFilterUseCase(
    private val sportsGuideStateRepository: SportsGuideStateRepository,
    private val dynamicGatlingApiRepository: DynamicGatlingApiRepository
) {
    suspend fun getFilterableSeries(): List<FilterableSportSeries> {
        // Each series' title fills both constructor arguments of FilterableSportSeries.
        return dynamicGatlingApiRepository.getFilterableSportSeries().map { FilterableSportSeries(it.title, it.title) }
    }
    fun observeSportsSeriesIds(): Flow<List<String>> {
        return sportsGuideStateRepository.getSportsSeriesIds()
    }
    suspend fun saveSelectedSeries(selectedSeries: List<FilterableSportSeries>) {
        // Only the seriesId of each selection is saved, replacing the stored list as a whole.
        sportsGuideStateRepository.setSportsSeriesIds(selectedSeries.map { it.seriesId })
    }
}
