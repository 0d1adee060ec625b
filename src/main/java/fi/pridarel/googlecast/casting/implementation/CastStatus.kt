/*
 * Groups a cast session's current playlist item, player state, playback position and optional ad
 * state.
 */
package fi.pridarel.googlecast.casting.implementation

import playback.AdState
import playback.PlaybackPosition
import player.PlaylistItem
import player.PlayerState

data class CastStatus(
    val identifier: PlaylistItem,
    val stateValue: PlayerState,
    val progress: PlaybackPosition,
    val ad: AdState?
)
