/*
 * Chooses a logo image URL for playable content from a shared logo response, using the content's
 * online rights, product membership or library. getLogoUrl dispatches on the runtime type to
 * per-type helpers. Each helper fetches the logo response from the file-level logoRepository and
 * passes it to findLogoUrl, or to findIconByProducts for channels. showInfoIcons works on its own
 * and rebuilds a LinearLayout with one Glide-loaded image per icon.
 */
package app.browsing

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import fi.telbetra.network.mcc.v1.Product
import app.video.Channel
import app.video.Programme
import app.video.Video
import app.video.VideoItem
import app.video.VideoItem2
import com.bumptech.glide.Glide
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.Icon
import fi.pridarel.core.cos.other.OnlineRights
import fi.pridarel.core.logo.LogoResponse
import fi.pridarel.ruutu2.RuutuApplication
import logging.Log2 as Log
import com.bumptech.glide.request.RequestOptions
import startup.LogoLoader

/**
 * Read once, when this file's top-level state is first initialized, so the application environment
 * must exist before any function here is called.
 */
private val logoRepository: LogoLoader = RuutuApplication.getEnv().logoInitializer

private fun List<OnlineRights>.hasFreeRights(): Boolean = any { it.isFree() && it.isValid() }

private fun List<OnlineRights>.hasPaidRights(): Boolean = any { it.isPaid() && it.isValid() }

fun getLogoUrl(basePlayable: Programme): String? {
    // The first matching type check wins; any other Programme gets no logo.
    return if (basePlayable is VideoItem) {
        episodeLogoUrl(basePlayable)
    } else if (basePlayable is VideoItem2) {
        videoLogoUrl(basePlayable)
    } else if (basePlayable is Channel) {
        channelLogoUrl(basePlayable)
    } else if (basePlayable is Video) {
        videoStreamLogoUrl(basePlayable)
    } else {
        null
    }

}

fun channelLogoUrl(channel: Channel): String? {
    return findIconByProducts(logoRepository.getLogo(), channel.belongsToProducts)
}

fun episodeLogoUrl(episode: VideoItem): String? {
    return findLogoUrl(logoRepository.getLogo(), episode.onlineRights, null)
}

fun videoLogoUrl(video: VideoItem2): String? {
    return findLogoUrl(logoRepository.getLogo(), video.getOnlineRights(), video.library)
}

fun videoStreamLogoUrl(videoStream: Video): String? {
    return findLogoUrl(logoRepository.getLogo(), videoStream.onlineRights, null)
}

/**
 * Returns the size1 image of the first icon whose related_ids contain any of the channel's product
 * IDs; a null or empty product list yields null.
 */
fun findIconByProducts(logoResponse: LogoResponse, belongsToProducts: List<Product>?): String? {
    return logoResponse.icons.firstOrNull { logoEntry ->
        belongsToProducts?.any { logoEntry.related_ids.contains(it.productId) } == true
    }?.images?.size1
}

fun findLogoUrl(logoResponse: LogoResponse, rights: List<OnlineRights>, library: String?): String? {
    val hasFreeRights = rights.hasFreeRights()
    val upcomingRights = rights.filter { it.isUpcoming() }
    val shouldShowFreeVideos = (hasFreeRights || upcomingRights.any { it.isFree() })
    val shouldHideIcons = rights.hasPaidRights() && !hasFreeRights
    // True when no right is currently valid and no upcoming right is unpaid; an empty rights list
    // makes this true.
    val emptyOrFree = rights.none { it.isValid() } && upcomingRights.none { !it.isPaid() }
    return when {
        // Example: one valid paid right and no valid free right sets shouldHideIcons, so a logo
        // tied to that right's product is returned, or else the library's logo.
        shouldHideIcons || emptyOrFree -> {
            // an icon matching the product of one of the rights takes precedence
            val exceptionSpecificIcon = logoResponse.icons.firstOrNull { logoEntry ->
                rights.any { logoEntry.related_ids.contains(it.product.productId) }
            }
            val exception = logoResponse.icons.firstOrNull { logoEntry ->
                logoEntry.related_ids.contains(library)
            }

            exceptionSpecificIcon?.images?.size1 ?: exception?.images?.size1
        }
        // Reached only when some valid or upcoming right is free; the library's logo is then
        // returned only if its entry sets always_show.
        shouldShowFreeVideos -> {
            if (library == null) return null
            val exception = logoResponse.icons.firstOrNull { logoEntry ->
                logoEntry.related_ids.contains(library)
            } ?: return null
            if (exception.always_show) {
                exception.images?.size1
            } else {
                null
            }
        }
        else -> null
    }
}

fun paidRightsLogoUrl(videoContent: Programme): String? {
    val response = logoRepository.getLogo()
    // With library null, the shouldShowFreeVideos branch returns null, so only the first branch
    // can supply a URL.
    return findLogoUrl(response, videoContent.onlineRights.filter { it.isPaid() }, null)
}

fun showInfoIcons(icons: List<Icon.Normal>, layout: LinearLayout) {
    // Clearing first keeps repeated calls, as with recycled rows, from stacking icons.
    layout.removeAllViews()
    if (icons.isEmpty()) {
        layout.visibility = View.GONE
        return
    }

    layout.visibility = View.VISIBLE
    val inflater = LayoutInflater.from(layout.context)
    icons.forEach { icon ->
        val url = icon.images["size2"] as String?
        val view = inflater.inflate(R.layout.info_icon, layout, false)
        // If the inflated root is not an ImageView, the view is still added but no image is loaded
        // into it.
        val imageView = view as? ImageView
        if (imageView != null) {
            // Glide.with throws IllegalArgumentException for a destroyed activity; the error is
            // logged and the empty view is still added.
            try {
                Glide.with(imageView.context).load(url).apply(RequestOptions().fitCenter()).into(imageView)
            } catch (iae: IllegalArgumentException) {
                Log.error(iae, "setImageUrl failed: $url")
            }
        }
        layout.addView(view)
    }
}
