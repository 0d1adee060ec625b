/*
 * Configures Glide for the app by passing a ContentPlayer-to-InputStream class pair and a
 * ContentPlayerLoaderFactory to the registry when Glide registers its components.
 */
package fi.pridarel.ruutu2.di.config

import content.ContentPlayer
import content.ContentPlayerLoaderFactory
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * The annotation lets Glide's annotation processor find this module at build time.
 */
@GlideModule
class RuutuGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.o(ContentPlayer::class.java, InputStream::class.java, ContentPlayerLoaderFactory())
    }
}
