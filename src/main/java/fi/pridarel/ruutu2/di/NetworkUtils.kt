/*
 * Reports whether the currently active network declares internet capability, asking
 * ConnectivityManager. AppModule calls it lazily for playback.
 */
package fi.pridarel.ruutu2.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import logging.Log2

/**
 * Successful check requires android.permission.ACCESS_NETWORK_STATE.
 */
object NetworkUtils {
    fun isNetworkConnected(context: Context): Boolean {
        val hasInternet = hasInternetCapability(context)
        return hasInternet
    }

    private fun hasInternetCapability(context: Context): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork is null when no network is up. getNetworkCapabilities then returns null,
        // and the result is false.
        val currentNetwork = connectivityManager.activeNetwork
        val capabilities =
            try {
                connectivityManager.getNetworkCapabilities(currentNetwork)
            } catch (throwable: Throwable) {
                Log2.error(throwable, "Exception while getting network capabilities")
                null
            }

        // Checks only the declared capability, not whether the network has been validated as
        // reachable.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }
}
