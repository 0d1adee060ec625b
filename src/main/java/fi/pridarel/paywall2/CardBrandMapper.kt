package fi.pridarel.paywall2

import com.thirdpresence.ruutu.R

/** Maps the dealer's card brand to the brand mark shown on the saved-card checkout button. */
object CardBrandMapper {
    fun brandLabelRes(brand: String): Int = when (brand.lowercase()) {
        "visa" -> R.drawable.card_brand_visa
        "mastercard" -> R.drawable.card_brand_mastercard
        else -> R.drawable.card_brand_other
    }
}
