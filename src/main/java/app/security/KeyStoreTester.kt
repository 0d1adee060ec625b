/*
 * Checks whether a MasterKey scheme works on the device. It builds a master key, opens an
 * EncryptedSharedPreferences file, writes a string and reads it back. Only
 * GeneralSecurityException and IOException are caught and logged; any other exception propagates
 * to the caller.
 */
package app.security

import android.content.Context
import java.io.IOException
import java.security.GeneralSecurityException
import logging.Log2 as Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Tester for master key scheme in secure data storing.
 */
object KeyStoreTester {

    /**
     * Test key generating scheme &store it to a file. Returns true if this seem to work.
     */
    fun testKeyScheme(keyScheme: MasterKey.KeyScheme, context: Context): Boolean {

        // Stays false when a caught exception skips the round trip, so any failure reports false.
        var working = false

        try {
            val masterKey = MasterKey.Builder(context).setKeyScheme(keyScheme).build()

            val sharedPreferences = EncryptedSharedPreferences.create(
                context,
                "test_keystore",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            val editor = sharedPreferences.edit()
            editor.putString("TestKeyStore", "Testing")
            // commit writes synchronously, so the read below sees the stored value.
            editor.commit()

            // The default "Failed" differs from the written value, so a missing or unreadable
            // entry compares unequal.
            val sharedPrefMembers = sharedPreferences.getString("TestKeyStore", "Failed")
            working = sharedPrefMembers == "Testing"

        } catch (e: GeneralSecurityException) {
            Log.instance.error(e, "SecurityException: Could be a keystore issue.")
        } catch (e: IOException) {
            Log.instance.error(
                e,
                "IOException: Check to make sure you have enough disk space and that the file doesn't exist."
            )
        }

        return working
    }
}
