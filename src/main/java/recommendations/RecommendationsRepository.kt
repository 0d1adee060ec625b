package recommendations

import app.backend.BackendProfile
import app.guide.Series
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import io.reactivex.Observable

/** The series the TV recommends on the home screen: the first of the COS series listing. */
class RecommendationsRepository(private val cos: DynamicGatlingApiRepository, private val profile: BackendProfile) {
    fun getRecommendations(): Observable<List<Series>> =
        cos.getSeriesWithHits("${profile.dynamicGatlingApiUrl}series/2/?limit=10").map { it.first }
}
