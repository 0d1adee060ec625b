package app.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import fk.ImageKey

/** Loads the image at [url] into this view with Glide; a null or empty url clears it. */
fun ImageView.loadImage(url: String?) {
    if (url.isNullOrEmpty()) {
        Glide.with(this).clear(this)
    } else {
        Glide.with(this).load(url).into(this)
    }
}

/** Loads the widest of the sized images. */
fun ImageView.loadImage(images: Map<ImageKey, String?>) =
    loadImage(images.filterValues { it != null }.maxByOrNull { it.key.width }?.value)

fun loadImages(view: ImageView, images: Map<ImageKey, String?>) = view.loadImage(images)

/** The background picture of a promo: the widest of the sized images. */
fun ImageView.loadBackgroundImages(images: Map<ImageKey, String>) = loadImage(images)

/** Loads the image at [url] as the start drawable of [view], e.g. a rights sticker before its text. */
fun loadImage(view: android.widget.TextView, url: String) {
    Glide.with(view).load(url).into(object : com.bumptech.glide.request.target.CustomViewTarget<android.widget.TextView, android.graphics.drawable.Drawable>(view) {
        override fun onResourceReady(resource: android.graphics.drawable.Drawable, transition: com.bumptech.glide.request.transition.Transition<in android.graphics.drawable.Drawable>?) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, null, null, null)
        }
        override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {}
        override fun onResourceCleared(placeholder: android.graphics.drawable.Drawable?) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
    })
}
