/*
 * Holds one instance of each playback receiver for a service and registers or unregisters them in
 * two groups: media controls (media button and the notification actions) and headset events. The
 * receivers are created once at construction, so the same instances given to registerReceiver can
 * later be given to unregisterReceiver. Android throws IllegalArgumentException when a receiver
 * that is not registered is unregistered, so each unregister call must follow the matching
 * register call.
 */
package playback3

import androidx.media.session.MediaButtonReceiver
import fi.pridarel.googlecast.service.BaseCastService

class ReceiverRegistry(service: BaseCastService) {
    private val becomingNoisyReceiver = ReceiverFactory.createBecomingNoisyReceiver(service)
    private val headsetPlugReceiver = ReceiverFactory.createHeadsetPlugReceiver(service)
    private val pauseReceiver = ReceiverFactory.createPauseReceiver(service)
    private val fastForwardReceiver = ReceiverFactory.createFastForwardReceiver(service)
    private val rewindReceiver = ReceiverFactory.createRewindReceiver(service)
    private val playReceiver = ReceiverFactory.createPlayReceiver(service)
    private val closeReceiver = ReceiverFactory.createCloseReceiver(service)
    /**
     * Registered with the generic media button filter rather than a factory-built receiver.
     */
    private val mediaButtonReceiver = MediaButtonReceiver()

    /**
     * Registers the media button receiver and the notification action receivers, six registrations
     * in all.
     */
    fun registerMediaReceivers(context: BaseCastService) {
        context.registerReceiver(mediaButtonReceiver, ReceiverFactory.mediaButtonFilter())
        context.registerReceiver(pauseReceiver, ReceiverFactory.pauseFilter())
        context.registerReceiver(fastForwardReceiver, ReceiverFactory.fastForwardFilter())
        context.registerReceiver(rewindReceiver, ReceiverFactory.rewindFilter())
        context.registerReceiver(playReceiver, ReceiverFactory.playFilter())
        context.registerReceiver(closeReceiver, ReceiverFactory.closeFilter())
    }

    /**
     * Registers the noisy receiver and the headset plug receiver as a group separate from the
     * media controls.
     */
    fun registerHeadsetReceivers(context: BaseCastService) {
        context.registerReceiver(becomingNoisyReceiver, ReceiverFactory.audioBecomingNoisyFilter())
        context.registerReceiver(headsetPlugReceiver, ReceiverFactory.headsetPlugFilter())
    }

    /**
     * Unregisters the same six receivers that registerMediaReceivers registered.
     */
    fun unregisterMediaReceivers(context: BaseCastService) {
        context.unregisterReceiver(mediaButtonReceiver)
        context.unregisterReceiver(pauseReceiver)
        context.unregisterReceiver(fastForwardReceiver)
        context.unregisterReceiver(rewindReceiver)
        context.unregisterReceiver(playReceiver)
        context.unregisterReceiver(closeReceiver)
    }

    fun unregisterHeadsetReceivers(context: BaseCastService) {
        context.unregisterReceiver(becomingNoisyReceiver)
        context.unregisterReceiver(headsetPlugReceiver)
    }
}
