/*
 * Screen where the user enters a code to complete code login. onCreate builds a CodeLoginViewModel
 * from the injected services and sets up the toolbar, and onStart then wires the PIN field and
 * submit button, so the view model exists before any input can trigger a submission. A code is
 * submitted either by the button or by the PIN field's finish listener. Both paths call
 * viewModel.submitCode, observe on the main thread and hand the outcome to the same result and
 * error handlers. Success logs an analytics event, shows a thank-you toast and closes the screen;
 * any other result or an error shows a toast and leaves the screen open for another try.
 */
package fi.pridarel.ruutu2.views.auth.codeloginsubmit

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import app.auth.DefaultAuthService
import app.auth3.SubmitResult
import app.logging2.logAuthError
import auth.LoginType
import com.thirdpresence.ruutu.R
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.ruutu2.views.auth.PinEntryView
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class CodeLoginSubmitActivity : CodeLoginSubmitActivityBase() {
    /**
     * Created in onCreate; the listeners set in onStart read it, so they rely on onCreate having
     * run first.
     */
    private lateinit var viewModel: CodeLoginViewModel

    @Inject
    lateinit var authenticationRepository: DefaultAuthService

    @Inject
    lateinit var reAuthenticationProvider: AuthenticationHelper

    /**
     * Maps a non-successful result to a message: INCORRECT_CODE gets the invalid-code text, and
     * every other value gets the generic error text. The failure analytics event is logged in both
     * cases.
     */
    private fun showLoginError(submitResult: SubmitResult) {
        val errMsg = when (submitResult) {
            SubmitResult.INCORRECT_CODE -> resources.getString(R.string.code_login_invalid_code)
            else -> resources.getString(R.string.code_login_error_1)
        }
        Analytics.logEventWithPayload(
            AnalyticsEvent.LOGIN_CODE_FAILURE,
            mapOf(ParamKey.LOGIN_METHOD to LoginType.CODE.toString())
        )
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * Handles stream errors, as opposed to SubmitResult outcomes: the error goes to the auth
     * logger and the user sees the generic error text, but no failure analytics event is sent,
     * unlike in showLoginError.
     */
    private fun createErrorHandler(): (Throwable) -> Unit {
        return { error ->
            Timber.logAuthError(error, "Failed to submit a code")
            Toast.makeText(this, resources.getString(R.string.code_login_error_1), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only SUBMIT_SUCCESSFUL finishes the activity; any other result goes to showLoginError so the
     * user can try again.
     */
    private fun createResultHandler(): (SubmitResult) -> Unit {
        return { submissionResult ->
            when (submissionResult) {
                SubmitResult.SUBMIT_SUCCESSFUL ->
                    showSuccessAndFinish()
                else ->
                    showLoginError(submissionResult)
            }
        }
    }

    private fun setupToolbar2() {
        val myToolbar : Toolbar = findViewById(R.id.my_action_bar)

        setSupportActionBar(myToolbar)
        // The non-null assertion relies on setSupportActionBar just above having installed the
        // toolbar as the action bar.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The built-in title is hidden because the title text is shown in the layout's own
            // toolbar_title view instead.
            setDisplayShowTitleEnabled(false)
        }
        var tbTitle = findViewById<TextView>(R.id.toolbar_title)
        tbTitle.text = getString(R.string.code_login_submit_title)

    }

    private fun showSuccessAndFinish() {
        Analytics.logEventWithPayload(
            AnalyticsEvent.LOGIN_CODE_DONE,
            mapOf(ParamKey.LOGIN_METHOD to LoginType.CODE.toString())
        )
        Toast.makeText(this, R.string.codelogin_thank_you, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_login)
        viewModel = CodeLoginViewModel(reAuthenticationProvider, authenticationRepository)
        setupToolbar2()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "Koodikirjautuminen mobiili")
        Analytics.logEventWithPayload(AnalyticsEvent.LOGIN_CODE_VIEW)
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate, so the layout and viewModel are already in place for the
        // findViewById calls and listener lambdas.
        setupInputListeners()
        setupSubmitButton()
    }

    private fun setupSubmitButton() {
        val submitBtn = findViewById<Button>(R.id.codelogin_submit_btn)
        val code = findViewById<PinEntryView>(R.id.codelogin_code)
        submitBtn.setOnClickListener { onSubmitClicked(code, it) }
    }

    private fun onSubmitClicked(pinEntry: PinEntryView, button: View) {
        // The code is read when the button is clicked, not when the listener is set.
        val enteredCode = pinEntry.enteredText
        // The subscription is registered with addDisposable, and results are moved to the main
        // thread before the handlers show toasts or call finish().
        addDisposable(
            viewModel.submitCode(enteredCode).observeOn(AndroidSchedulers.mainThread()).subscribe(
                createResultHandler(),
                createErrorHandler()
            )
        )
    }

    private fun setupInputListeners() {
        val code = findViewById<PinEntryView>(R.id.codelogin_code)
        val submitBtn = findViewById<Button>(R.id.codelogin_submit_btn)

        code.setOnTextChangedListener { onCodeTextChanged(submitBtn, it) }
        code.setOnFinishListener { onCodeFinished(it) }

        val face = Typeface.createFromAsset(assets, "Poppins-SemiBold.ttf");
        submitBtn.typeface = face

        code.findFocus()

    }

    private fun onCodeTextChanged(button: Button, newText: String) {
        // The button is enabled only while the text is exactly six characters long: five
        // characters disable it, and six enable it.
        button.isEnabled = viewModel.isValidPin(newText)
    }

    /**
     * Submits straight from the PIN field's finish callback, without the isValidPin check that
     * gates the button.
     */
    private fun onCodeFinished(code: String) {
        addDisposable(
            viewModel.submitCode(code).observeOn(AndroidSchedulers.mainThread()).subscribe(
                createResultHandler(),
                createErrorHandler()
            )
        )
    }
}
