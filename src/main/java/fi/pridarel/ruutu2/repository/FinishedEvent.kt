/*
 * Holds a content ID to mark finished, plus a next-episode flag.
 */
package fi.pridarel.ruutu2.repository

internal data class FinishedEvent(val parentId: Int, val addNextEpisodeToUnfinished: Boolean)
