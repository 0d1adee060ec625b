package app.dealer

import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2
import fi.pridarel.core.dealer.data.CardsSetupButton
import fi.pridarel.core.dealer.data.CardsSetupResponseData
import java.math.BigDecimal

/**
 * The declared type argument is ignored; parsing uses only the JSON and the context.
 */
val deserializer = k_2<CardsSetupResponseData> { json, _, context ->
    parseCardsSetup(json = json, context = context)
}

private fun parseCardsSetup(json: l_2, context: j_2): CardsSetupResponseData? {
    return if (json.n().T().isEmpty()) {
        null
    } else {
        CardsSetupResponseData(
            publishableKey = json.n().D("key_publishable").s(),
            button = context.b(json.n().D("button"), CardsSetupButton::class.java)
        )
    }
}

/**
 * Cents to euros at two decimals: 1999 becomes 19.99, and null becomes 0.0.
 */
fun Int?.toEuros(): Double =
    if (this != null) BigDecimal((this / 100.0).toString()).setScale(2).toDouble() else 0.0
