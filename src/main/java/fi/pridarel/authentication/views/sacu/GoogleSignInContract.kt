/*
 * Wraps Google sign-in as an activity-result contract. Launching it builds the sign-in intent from
 * a client made with the given client ID. The returned result becomes a task for the signed-in
 * account, or null whenever the result code is not RESULT_OK, as happens when the user backs out.
 */
package fi.pridarel.authentication.views.sacu

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import timber.log.Timber

class GoogleSignInContract(private val clientId: String) :
    ActivityResultContract<Int, Task<GoogleSignInAccount>?>() {
    /**
     * The Int input is ignored, so every launch uses the same kind of intent.
     */
    override fun createIntent(context: Context, input: Int): Intent =
        getGoogleSignInClient(context, clientId).signInIntent

    override fun parseResult(resultCode: Int, intent: Intent?): Task<GoogleSignInAccount>? {
        return when (resultCode) {
            Activity.RESULT_OK -> GoogleSignIn.getSignedInAccountFromIntent(intent)
            else -> {
                Timber.e("Unknown result code in Google login: $resultCode")
                null
            }
        }
    }
}
