/*
 * Holds the code-login rules with no Android state: a length check for the entered code, and a
 * submission that first forces a full reauthentication and then exchanges the code using the fresh
 * token.
 */
package fi.pridarel.ruutu2.views.auth.codeloginsubmit

import app.auth3.SubmitResult
import fi.pridarel.core.authentication.AuthApi
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import io.reactivex.Single as v_2

class CodeLoginViewModel(private val reAuthenticationProvider: AuthenticationHelper, private val authenticationBackend: AuthApi) {

    fun isValidPin(pin: String) : Boolean {
        return pin.length == 6
    }

    fun submitCode(pin: String) : v_2<SubmitResult> {
        // If reauthentication fails, flatMap never runs and the error reaches the subscriber.
        // Otherwise the pin and the new token value go to exchangeCode, whose Single supplies the
        // result.
        return reAuthenticationProvider.reauthenticate(ReauthenticationOptions.FullReauthentication)
                .flatMap { authenticationBackend.exchangeCode(pin, it.newAuthenticationStatus.fenravoToken.value) }
    }
}
