/*
 * Builds a Google sign-in client that asks for an ID token for the given client ID and for the
 * user's email.
 */
package fi.pridarel.authentication.views.sacu

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

fun getGoogleSignInClient(context: Context, clientId: String): GoogleSignInClient {
    val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(
        GoogleSignInOptions.DEFAULT_SIGN_IN
    )
        .requestIdToken(clientId)
        .requestEmail()
        .build()
    // Each returned client has already had signOut called on it, and that call's task is not
    // awaited.
    return GoogleSignIn.getClient(context, signInOptions)
        .apply { signOut() }
}
