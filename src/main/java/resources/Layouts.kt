package resources

import com.thirdpresence.ruutu.R

/** Layout ids of the paywall list. */
object Layouts {
    val paywallContainer = R.layout.paywall_container
}
