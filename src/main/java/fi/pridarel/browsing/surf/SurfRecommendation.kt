/*
 * A scored recommendation. Each getter removes its own prefix from id and returns id unchanged
 * when that prefix is absent.
 */
package fi.pridarel.browsing.surf

import androidx.annotation.Keep

@Keep
data class SurfRecommendation(
    val id: String,
    val score: Double,
) {
    val ruutuSeriesId: String
        get() = id.replace("ruutu:video-series:","")

    val ruutuVideoId: String
        get() = id.replace("ruutu:movie:","")

}
