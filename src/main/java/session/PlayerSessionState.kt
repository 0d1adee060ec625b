package session

/** The playing session as the screens around the player see it. */
interface PlayerSessionState {
    /** Loads the current media again, e.g. with the session of a new login. */
    fun reset()
}
