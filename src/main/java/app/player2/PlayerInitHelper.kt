/*
 * Supplies the shared ExoPlayer building blocks; DrmPlayer and StandardPlayer pass its
 * renderersFactory and trackSelector to ExoPlayer.Builder.
 */
package app.player2

import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.RenderersFactory as i3_2

interface PlayerInitHelper {
    val dataSourceFactory: DataSource.Factory
    val renderersFactory: i3_2
    val drmCallbacksProvider: ExoMediaDrm.Provider
    val trackSelector: DefaultTrackSelector
}
