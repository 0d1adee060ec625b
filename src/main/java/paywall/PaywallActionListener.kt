package paywall

/** Answers the paywall views' own buttons. */
interface PaywallActionListener {
    fun onAction()
    fun showMyAccount()
}
