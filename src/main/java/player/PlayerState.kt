package player

/**
 * States of the player.
 */
enum class PlayerState {
    /**
     * Loading is not in startedStates; only states from BufferingAd on count as started.
     */
    NotLoaded,             // Nothing loaded
    Loading,               // Loading
    BufferingAd,           // Loading ad
    PlayingAd,             // Playing ad
    PausedAd,              // Ad is paused
    BufferingContent,      // Loading content
    PlayingContent,        // Playing content
    PausedContent,         // Content is paused
    EndedContent           // Content has ended
}
