package app.checkout

import com.google.gson.f_2
import fi.pridarel.core.dealer2.data.CheckoutResponse
import hn.p_2
import retrofit2.j_2

fun mapCheckoutException(
    e: Throwable,
    gson: f_2
) = parseCheckoutResponse(e, gson)

private fun parseCheckoutResponse(
    e: Throwable,
    gson: f_2
): p_2<CheckoutResponse> =
    if (e is j_2) {
        try {
            // A missing body becomes an empty string before parsing.
            val responseString =
                e.c()?.d()?.b()
                    ?.toString(Charsets.UTF_8) ?: ""
            p_2.m0(CheckoutResponse.a(responseString, gson))
        } catch (ignored: Exception) {
            p_2.S(e)
        }
    } else p_2.S(e)
