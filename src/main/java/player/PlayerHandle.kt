package player

/** A player that can load its item again, e.g. after a login or a purchase. */
interface PlayerHandle {
    fun reload()
}
