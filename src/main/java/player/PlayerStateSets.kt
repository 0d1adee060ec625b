/*
 * EnumSet groupings of PlayerState that callers test with contains. A state can belong to several
 * sets, so when sets are checked in turn, the first match decides. getStateCategory tests
 * bufferingStates before bufferingOrPlayingStates for this reason.
 */
package player

import java.util.EnumSet

/**
 * Enum masks to help with checking player state in various postions
 */
object PlayerStateSets {

    val adStates = EnumSet.of(
        PlayerState.PlayingAd,
        PlayerState.PausedAd)

    val contentStates = EnumSet.of(
        PlayerState.BufferingContent,
        PlayerState.PlayingContent,
        PlayerState.PausedContent,
        PlayerState.EndedContent)

    /**
     * Loading is the only member not tied to either an ad or content.
     */
    val bufferingStates = EnumSet.of(
        PlayerState.Loading,
        PlayerState.BufferingAd,
        PlayerState.BufferingContent)

    /**
     * Despite the name, this set includes the paused states; playingOnlyStates leaves them out.
     */
    val playingStates = EnumSet.of(
        PlayerState.PlayingAd,
        PlayerState.PausedAd,
        PlayerState.PlayingContent,
        PlayerState.PausedContent)

    val playingOnlyStates = EnumSet.of(
        PlayerState.PlayingAd,
        PlayerState.PlayingContent)

    val bufferingOrPlayingStates = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd,
        PlayerState.BufferingContent,
        PlayerState.PlayingContent)

    private val adBufferingOrPlayingStates = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd)

    val contentBufferingOrPlayingStates = EnumSet.of(
        PlayerState.BufferingContent,
        PlayerState.PlayingContent)

    /**
     * Holds every state except NotLoaded and Loading.
     */
    val startedStates = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd,
        PlayerState.PausedAd,
        PlayerState.BufferingContent,
        PlayerState.PlayingContent,
        PlayerState.PausedContent,
        PlayerState.EndedContent
    )

    /**
     * Holds NotLoaded plus the paused and ended states.
     */
    private val idleStates = EnumSet.of(
        PlayerState.NotLoaded,
        PlayerState.PausedContent,
        PlayerState.PausedAd,
        PlayerState.EndedContent
    )

}
