/*
 * Wraps Channel.parseChannels as a function value for getListingV22 callers.
 */
package fi.pridarel.core.cos.api

import app.video.Channel

internal object ChannelListParser : Function1<String, ArrayList<Channel>> {
    override fun invoke(it: String): ArrayList<Channel> = Channel.parseChannels(it)
}
