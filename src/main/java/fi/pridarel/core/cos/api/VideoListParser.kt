/*
 * Wraps VideoItem2.parse as a function value passed to getListingV22.
 */
package fi.pridarel.core.cos.api

import app.video.VideoItem2

internal object VideoListParser : Function1<String, List<VideoItem2>> {
    override fun invoke(it: String): List<VideoItem2> = VideoItem2.parse(it)
}
