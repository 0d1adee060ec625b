package resources

import com.thirdpresence.ruutu.R

/** String ids of the paywall's order confirmation. */
object Strings {
    val orderConfirmedTitle = R.string.paywall_order_confirmed_title
    val orderConfirmedClose = R.string.paywall_order_confirmed_close
}
