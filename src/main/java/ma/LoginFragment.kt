/*
 * Builds a vertical form of an email field, a password field and an OK button in code, with no
 * layout file. A tap signs in off the main thread and reports any failure with a log line and a
 * toast.
 */
package ma

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.thirdpresence.ruutu.R
import exception.AuthException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLog
import z6.LoginView

/** The TV's login form: email and password, signed in through the hosting login screen's repository. */
class LoginFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The email variation gives an email-friendly keyboard; the password variation below masks
        // what is typed.
        val email = EditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val password = EditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        val submit = Button(context).apply { setText(android.R.string.ok) }
        submit.setOnClickListener {
            // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
            // destroyed, not when the fragment is.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // The hosting activity must implement LoginView. Otherwise the cast throws
                    // ClassCastException, and the catch below turns that into a network-error
                    // toast.
                    val repository = (requireActivity() as LoginView).getAuthRepository()
                    // The identity API's calls are synchronous, so they leave the main thread.
                    withContext(Dispatchers.IO) { repository.login(email.text.toString(), password.text.toString()) }
                } catch (e: Exception) {
                    ErrorLog.logError("TV login failed", e)
                    // The identity server refused the email and password; anything else is the network's.
                    Toast.makeText(context, if (e is AuthException) R.string.tv_login_wrong_credentials else R.string.error_network_title, Toast.LENGTH_LONG).show()
                }
            }
        }
        // The three views are added in list order: email on top, then password, then the button.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(email, password, submit).forEach(::addView)
        }
    }
}
