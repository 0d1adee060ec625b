/*
 * Shows a sign-in screen that hosts a web page and reacts to events from SacuViewModel. Events
 * from the view model's state flow are copied into local Compose state: a URL, an error, or a
 * signal to finish. The web view is added only once a URL has arrived. Its client reports
 * redirects, errors, progress and back-history to this screen and to the view model. A loading
 * overlay, an error dialog and a back handler are layered over it inside one Box.
 */
package fi.pridarel.authentication.views.sacu

import android.content.Context
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import fi.pridarel.authentication.R
import app.analytics.findAppCompatActivity
import kotlinx.coroutines.flow.collectLatest

@Composable
fun SacuLogin(
    logInSuccessful: () -> Unit,
    logInCancelled: () -> Unit,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    context: Context = LocalContext.current,
    sacuViewModel: SacuViewModel = viewModel(),
) {
    // The activity result is passed to handleGoogleResult; the contract is built with the view
    // model's base URL.
    val googleAuthLauncher = rememberLauncherForActivityResult(
        GoogleSignInContract(sacuViewModel.baseUrl),
    ) {
        sacuViewModel.handleGoogleResult(it)
    }

    // Starts true, so the spinner covers the screen until the web client reports that progress has
    // ended.
    var isLoading by remember { mutableStateOf(true) }
    // Null means no dialog is shown; it is set by Error events and cleared when the dialog closes.
    var isError by remember { mutableStateOf<AuthEvent.Error?>(null) }
    // While null, no web view is composed; the first OpenUrl event sets it.
    var webViewUrl by remember { mutableStateOf<String?>(null) }
    var backEnabled by remember { mutableStateOf(false) }
    var webView: WebView? = null
    val signInRequestCode = 500513

    // Back ends the screen as cancelled and Dismiss ends it as successful; any other event type is
    // ignored. The collection restarts if lifecycleOwner changes.
    LaunchedEffect(lifecycleOwner) {
        sacuViewModel.state.collectLatest { event ->
            when {
                event == AuthEvent.Back -> logInCancelled()
                event == AuthEvent.Dismiss -> logInSuccessful()
                event is AuthEvent.Error -> isError = event
                event is AuthEvent.OpenUrl -> webViewUrl = event.url
            }
        }
    }

    // Facebook login is set up on entry and its callback is unregistered on dispose; a new
    // lifecycleOwner runs both again.
    DisposableEffect(lifecycleOwner) {
        sacuViewModel.initFacebookLogin(context)
        onDispose {
            sacuViewModel.unregisterFacebookCallback()
        }
    }

    Box(Modifier, Alignment.TopStart) {
        if (webViewUrl != null) {
            // The URL is loaded only in the factory. The update block just stores the view, so a
            // later OpenUrl does not reload a web view that already exists.
            AndroidView(factory = { context ->
                SacuWebView(context).apply {
                    // The client drives the screen: an authorized redirect goes to
                    // handleSsoRedirect, a cancel shows loading, canGoBack switches the back
                    // handler and showProgress switches the overlay.
                    setWebViewClient(
                        SsoWebViewClient(
                            onAuthorizedListener = { sacuViewModel.handleSsoRedirect(it) },
                            onErrorListener = { sacuViewModel.showUnknownError() },
                            onCanceledListener = { sacuViewModel.showLoading() },
                            canGoBack = { backEnabled = it },
                            showProgress = { isLoading = it }
                        )
                    )
                    listener = (object : SacuWebView.Listener {
                        override fun onClose() {
                            googleAuthLauncher.launch(signInRequestCode)
                        }

                        override fun onBack() {
                            // The context must resolve to an AppCompatActivity; the non-null
                            // assertion throws otherwise.
                            sacuViewModel.startFacebookLogin(context.findAppCompatActivity()!!)
                        }
                    })
                    webView = this
                    webViewUrl?.let { loadUrl(it) }
                }
            }, Modifier.fillMaxWidth(), update = { view ->
                webView = view
            })
        }

        // This is declared after the web view in the Box, so the surface-coloured layer and
        // spinner draw over it.
        if (isLoading) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.surface)
            )
            CircularProgressIndicator(
                Modifier
                    .align(Alignment.Center)
                    .size(75.dp)
            )
        }

        if (isError != null) {
            ErrorDialog(isError?.error) {
                isError = null
            }
        }

        // Enabled only while the web client reports back history; system back then steps back in
        // the page instead of leaving the screen.
        BackHandler(backEnabled) {
            webView?.goBack()
        }
    }
}

@Composable
internal fun ErrorDialog(error: AuthEvent.Error.ErrorCode?, closeDialog: () -> Unit) {
    // Both "no account" codes share one string, and null or any unlisted code shows the
    // unknown-error text.
    val resId = when (error) {
        AuthEvent.Error.ErrorCode.FB_LOGIN_FAILED -> R.string.error_fb_login_failed
        AuthEvent.Error.ErrorCode.FB_NO_EMAIL -> R.string.error_fb_no_email
        AuthEvent.Error.ErrorCode.FB_NO_FENRAVO_ACCOUNT -> R.string.error_no_sacu_account
        AuthEvent.Error.ErrorCode.GOOGLE_LOGIN_FAILED -> R.string.error_google_login_failed
        AuthEvent.Error.ErrorCode.GOOGLE_NO_EMAIL -> R.string.error_google_no_email
        AuthEvent.Error.ErrorCode.GOOGLE_NO_FENRAVO_ACCOUNT -> R.string.error_no_sacu_account
        else -> R.string.error_unknown
    }

    // Both outside dismissal and the OK button call closeDialog, which in SacuLogin sets isError
    // back to null.
    AlertDialog(
        onDismissRequest = { closeDialog() },
        confirmButton = {
            TextButton(
                onClick = { closeDialog() }
            ) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        text = {
            Text(stringResource(resId))
        }
    )
}
