package fi.pridarel.ruutu2.views.player.controls

/** Whether the inline paywall shows, and for which media. */
data class PaywallState(val shouldDisplay: Boolean, val mediaId: String)
