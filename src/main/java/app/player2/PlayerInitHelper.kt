package app.player2

import b7.a_2
import com.google.android.exoplayer2.i3_2

/**
 * Supplies the renderers factory and data source factory that DrmPlayer and StandardPlayer build
 * their player from.
 */
interface PlayerInitHelper {
    val dataSourceFactory: q8.m_2
    val renderersFactory: i3_2
    val drmCallbacksProvider: a_2.b_2
}
