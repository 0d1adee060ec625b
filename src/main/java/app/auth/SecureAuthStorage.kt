package app.auth

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Keeps the session in encrypted shared preferences; throws GeneralSecurityException when the key store fails. */
class SecureAuthStorage(context: Context) : PreferenceSessionStore(
    EncryptedSharedPreferences.create(
        context,
        "auth_session_encrypted",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )
)
