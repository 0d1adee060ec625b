package fi.pridarel.ruutu2.service

import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.googlecast.casting.MediaButtonReceiver
import fi.pridarel.ruutu2.RuutuApplication

class RuutuGoogleCastRemoteReceiver : MediaButtonReceiver() {

    /**
     * Read on each broadcast from the application-wide cast player (Robolectric creates manifest
     * receivers before Application.onCreate).
     */
    override val controller: CastPlayer get() = RuutuApplication.getEnv().googleCastManager
}
