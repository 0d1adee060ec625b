/*
 * Finds the first renderer whose type is 3 and that has at least one track group. findTrackIndex
 * checks renderers in index order through isSupportedTrack and returns -1 when none match.
 */
package fi.pridarel.ruutu2.views.player

import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

fun isSupportedTrack(mappedTrackInfo: MappedTrackInfo, rendererIndex: Int): Boolean {
    return try {
        val trackGroupsArray = mappedTrackInfo.getTrackGroups(rendererIndex)
        if (trackGroupsArray.length != 0) {
            val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
            // Only renderers of track type 3 with at least one track group qualify
            3 == rendererType
        } else return false
    } catch (e: Exception) {
        // Any exception while reading this renderer counts as unsupported instead of propagating.
        false
    }
}

fun findTrackIndex(mappedTrackInfo: MappedTrackInfo): Int {
    for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
        if (isSupportedTrack(mappedTrackInfo, rendererIndex)) {
            return rendererIndex
        }
    }
    return -1
}
