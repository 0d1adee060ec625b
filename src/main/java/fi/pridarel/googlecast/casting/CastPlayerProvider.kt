/*
 * Reports whether a cast connection exists and supplies its player, possibly null.
 */
package fi.pridarel.googlecast.casting

interface CastPlayerProvider {
    fun isConnected(): Boolean

    fun getPlayer(): CastPlayer?
}
