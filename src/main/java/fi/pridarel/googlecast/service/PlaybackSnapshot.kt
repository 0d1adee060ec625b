/*
 * Holds one notification update: the state category, an optional thumbnail, the configuration, the
 * progress and the ad state, built from either the combined stream or the fixed fallback.
 */
package fi.pridarel.googlecast.service

import android.graphics.Bitmap
import app.playback2.MediaConfiguration
import playback.AdState
import playback.PlaybackPosition

open class PlaybackSnapshot(val notificationState: Int, private val thumbnail: Bitmap?,
                            val mediaConfiguration: MediaConfiguration, val progress: PlaybackPosition,
                            val ad: AdState)
