package fi.pridarel.ruutu2.views.player

import q8.t_2

fun isSupportedTrack(mappedTrackInfo: t_2.a_2, rendererIndex: Int): Boolean {
    return try {
        val trackGroupsArray = mappedTrackInfo.g(rendererIndex)
        if (trackGroupsArray.c != 0) {
            val rendererType = mappedTrackInfo.f(rendererIndex)
            // Only renderers of track type 3 with at least one track group qualify
            3 == rendererType
        } else return false
    } catch (e: Exception) {
        false
    }
}

fun findTrackIndex(mappedTrackInfo: t_2.a_2): Int {
    for (rendererIndex in 0 until mappedTrackInfo.d()) {
        if (isSupportedTrack(mappedTrackInfo, rendererIndex)) {
            return rendererIndex
        }
    }
    // The lowest qualifying index wins. Returns -1 if none qualifies.
    return -1
}
