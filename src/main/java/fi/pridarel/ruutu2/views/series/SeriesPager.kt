package fi.pridarel.ruutu2.views.series

import app.guide.Series
import fi.pridarel.ruutu2.RuutuApplication
import hu.akarnokd.rxjava.interop.RxJavaInterop
import rx.Single

/** The first page of the COS series listing, without the given series: series to recommend after it. */
object SeriesPager {
    fun create(seriesId: Int, pageSize: Int): Single<Pair<List<Series>, Int>> {
        val env = RuutuApplication.getEnv()
        val url = "${env.pridarelEnv.getBackendProfile().dynamicGatlingApiUrl}series/2/?limit=$pageSize"
        return RxJavaInterop.toV1Single(env.dynamicGatlingApiRepository.getSeriesWithHits(url)
            .map { (series, hits) -> Pair(series.filter { it.id != seriesId }, hits) }.firstOrError())
    }
}
