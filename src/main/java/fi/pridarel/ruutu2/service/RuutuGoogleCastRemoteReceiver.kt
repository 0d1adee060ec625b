package fi.pridarel.ruutu2.service

import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.googlecast.casting.MediaButtonReceiver
import fi.pridarel.ruutu2.RuutuApplication

class RuutuGoogleCastRemoteReceiver : MediaButtonReceiver() {

    /**
     * Read once when the receiver is created, from the application-wide cast player.
     */
    override val controller: CastPlayer = RuutuApplication.getEnv().googleCastManager
}
