/*
 * Builds the BroadcastReceivers that turn system audio broadcasts and notification action
 * broadcasts into calls on a BaseCastService, together with the IntentFilters they are registered
 * with. Each receiver keeps only the service it was created for, and the headset plug receiver
 * also keeps its own connected flag. Apart from the noisy and headset receivers, the receivers do
 * not check the intent's action and rely on their filter to deliver only the matching broadcast.
 * ReceiverRegistry pairs each receiver with its filter.
 */
package playback3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import fi.pridarel.googlecast.service.BaseCastService
import logging.Log2

object ReceiverFactory {
    private val TAG = ReceiverRegistry::class.java.simpleName

    fun audioBecomingNoisyFilter() = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

    fun closeFilter() = IntentFilter("com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")

    fun fastForwardFilter() = IntentFilter("com.sanomaentertainment.supla.player.action.FF_FROM_NOTIFICATION")

    /**
     * Pauses on ACTION_AUDIO_BECOMING_NOISY and starts playback on a headset plug whose state
     * extra is 1. A missing extra reads as -1, so neither branch runs, and any other action is
     * ignored.
     */
    fun createBecomingNoisyReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    Log2.tree.debug("observed audio about to become noisy, pausing playback")
                    service.pausePlayback()
                } else if (intent.action == Intent.ACTION_HEADSET_PLUG &&
                    intent.getIntExtra("state", -1) == 1
                ) {
                    Log2.tree.debug("audioBecomingNoisyReceiver observed a headset being plugged in (restarting stream)")
                    service.startPlayback()
                }
            }
        }
    }

    /**
     * Stops both playback and the service for any intent it is given.
     */
    fun createCloseReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log2.tree.debug("Received close action")
                service.stopPlaybackAndService()
            }
        }
    }

    /**
     * Passes seekIntervalMillis unchanged to seekTo.
     */
    fun createFastForwardReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log2.tree.debug("Received ff action")
                service.seekTo(service.seekIntervalMillis)
            }
        }
    }

    /**
     * The flag belongs to each receiver instance. For example, the states 1, 1, 0, 1 start
     * playback on the first and last broadcast only. Values other than 0 or 1, including the -1
     * default, leave the flag untouched.
     */
    fun createHeadsetPlugReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            private var headsetConnected = false

            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                    val intExtra = intent.getIntExtra("state", -1)
                    if (intExtra == 0) {
                        headsetConnected = false
                    } else if (intExtra == 1 && !headsetConnected) {
                        headsetConnected = true
                        Log2.tree.debug("headsetPlugReceiver observed a headset being plugged in (restarting stream)")
                        service.startPlayback()
                    }
                }
            }
        }
    }

    fun createPauseReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log2.tree.debug("Received pause action")
                service.pausePlayback()
            }
        }
    }

    fun createPlayReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log2.tree.debug("Received play action")
                service.startPlayback()
            }
        }
    }

    /**
     * Passes the negated interval, so an interval of 15000 becomes seekTo(-15000).
     */
    fun createRewindReceiver(service: BaseCastService): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log2.tree.debug("Received rew action")
                service.seekTo(0 - service.seekIntervalMillis)
            }
        }
    }

    /**
     * Pairs with createHeadsetPlugReceiver.
     */
    fun headsetPlugFilter() = IntentFilter(Intent.ACTION_HEADSET_PLUG)

    /**
     * Used with the library's MediaButtonReceiver in ReceiverRegistry, not with a receiver built
     * here.
     */
    fun mediaButtonFilter() = IntentFilter(Intent.ACTION_MEDIA_BUTTON)

    fun pauseFilter() = IntentFilter("com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION")

    fun playFilter() = IntentFilter("com.sanomaentertainment.supla.player.action.PLAY_FROM_NOTIFICATION")

    fun rewindFilter() = IntentFilter("com.sanomaentertainment.supla.player.action.REW_FROM_NOTIFICATION")
}
