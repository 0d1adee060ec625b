/*
 * Receiver that, on Android O and later, answers the TV provider's program-initialization
 * broadcast by finding or creating the app's preview channel and scheduling
 * TvRecommendationsChannelService for it. Creating a channel also stores its logo and asks the
 * system to make it browsable.
 */
package fi.pridarel.ruutu2.tvviews

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import com.thirdpresence.ruutu.R

import logging.AppLogger
import logging.LogTagFactory

import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.TvContractCompat

class TvRunOnInstallReceiver : BroadcastReceiver() {

    companion object {

        // Returns the id of the "Ruutu" channel in the TV provider, creating the channel if it is missing.
        fun getOrCreateChannelId(context: Context): Long {
            val projection = arrayOf(
                TvContractCompat.Channels._ID,
                TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
                TvContractCompat.Channels.COLUMN_BROWSABLE)
            val cursor = context.contentResolver.query(
                TvContractCompat.Channels.CONTENT_URI,
                projection,
                null,
                null,
                null
            )
            // Reuses the first row whose display name is "Ruutu", the same name given below, so
            // repeated broadcasts don't add duplicate channels.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val channel = Channel.fromCursor(cursor)
                    if ("Ruutu" == channel.displayName) {
                        AppLogger.d(LogTagFactory.tag(this), "Channel already exists. Returning channel " + channel.id + " from TV Provider.")
                        // Closed here because the early return skips the close below.
                        cursor.close()
                        return channel.id
                    }
                } while (cursor.moveToNext())
            }
            // Reached when no row matched, or when the query returned null or no rows.
            cursor?.close()
            // Create a channel
            val intent = Intent(context, TvMainActivity::class.java)

            // A preview-type channel whose app link opens TvMainActivity.
            val channel = Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName("Ruutu")
                .setAppLinkIntent(intent)
                .build()
            val cUri = context.contentResolver.insert(
                TvContractCompat.Channels.CONTENT_URI,
                channel.toContentValues())
            val channelId = ContentUris.parseId(cUri ?: Uri.parse(""))
            ChannelLogoUtils.storeChannelLogo(
                context,
                channelId,
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ruutu_logo_splash)
            )
            // Only newly created channels are requested as browsable; an existing channel is
            // returned untouched above.
            TvContractCompat.requestChannelBrowsable(
                context,
                channelId)
            return channelId
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.d(LogTagFactory.tag(this), "TvRunOnInstallReceiver initiated")
        // The action is matched with contains rather than equality, and a null action never
        // matches.
        if (SDK_INT >= Build.VERSION_CODES.O &&
            intent.action?.contains(TvContractCompat.ACTION_INITIALIZE_PROGRAMS) == true) {

            val channelId = getOrCreateChannelId(context)
            // Scheduling runs for both found and new channels, replacing any pending job for the
            // same id.
            TvRecommendationsChannelService.schedule(context, channelId)
        }
    }
}
