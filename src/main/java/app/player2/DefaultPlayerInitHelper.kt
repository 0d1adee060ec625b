/*
 * Builds the player's data source, renderers, DRM provider and track selector for one context, and
 * shares one disk cache across every helper. Network loads go through one HTTP factory that the
 * default data source wraps, so settings made on that factory reach them.
 */
package app.player2

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** Player parts: one HTTP factory (book requests add headers to it), a disk cache for book parts. */
class DefaultPlayerInitHelper(context: Context) : PlayerInitHelper {
    /**
     * Public and wrapped by dataSourceFactory below, so request properties set on it later apply
     * to that source's HTTP loads.
     */
    val httpDataSourceFactory = DefaultHttpDataSource.Factory()
    /**
     * Uses the application context because the cache lives in the companion and outlasts any one
     * helper or activity.
     */
    val cache: Cache = sharedCache(context.applicationContext)
    override val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context, httpDataSourceFactory)
    override val renderersFactory: RenderersFactory = DefaultRenderersFactory(context)
    override val drmCallbacksProvider: ExoMediaDrm.Provider = FrameworkMediaDrm.DEFAULT_PROVIDER
    override val trackSelector = DefaultTrackSelector(context)

    /**
     * The cache evicts least recently used entries once it passes 100 MiB (100 × 1024 × 1024
     * bytes).
     */
    companion object {
        // Filled on the first call under sharedCache's lock; each later call gets this same
        // instance.
        private var cache: Cache? = null

        // SimpleCache allows one instance per folder.
        @Synchronized
        private fun sharedCache(context: Context): Cache = cache ?: SimpleCache(
            File(context.cacheDir, "player"), LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), StandaloneDatabaseProvider(context)
        ).also { cache = it }
    }
}
