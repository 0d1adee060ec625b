package fi.pridarel.player2.fragments

import fi.pridarel.ruutu2.RuutuApplication2
import player.PlayerStateStore
import reactive.CurrentValue

/** An activity hosting player controls: the app's environment and the player they drive. */
interface PlayerEnvironmentProvider {
    val environment: RuutuApplication2
    fun getPlayerHandleHolder(): CurrentValue<PlayerStateStore>
}
