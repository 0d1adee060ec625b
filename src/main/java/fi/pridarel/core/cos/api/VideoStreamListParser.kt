/*
 * Wraps Video.parseVideos as a function value passed to getListingV22.
 */
package fi.pridarel.core.cos.api

import app.video.Video

internal object VideoStreamListParser : Function1<String, List<Video>> {
    override fun invoke(it: String): List<Video> = Video.parseVideos(it)
}
