/*
 * Turns a failed checkout call into a stream. An HTTP error whose body parses is emitted as a
 * normal CheckoutResponse, and anything else is re-emitted as the error.
 */
package app.checkout

import com.google.gson.Gson as f_2
import fi.pridarel.core.dealer2.data.CheckoutResponse
import io.reactivex.Observable as p_2
import retrofit2.HttpException as j_2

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
            // A missing response or error body becomes an empty string, which is still handed to
            // parse. If parse throws, the original HttpException is emitted.
            val responseString =
                e.response()?.errorBody()?.bytes()
                    ?.toString(Charsets.UTF_8) ?: ""
            p_2.just(CheckoutResponse.parse(responseString, gson))
        } catch (ignored: Exception) {
            p_2.error(e)
        }
    } else p_2.error(e)
