/*
 * Models a device token reply and rebuilds one from the body carried by an r_2 exception.
 */
package fi.telbetra.network.device

import If.d_2

import Lg.F_2
import Lg.r_2

import androidx.annotation.Keep

import com.google.gson.f_2

import eg.E_2

@Keep
data class DeviceTokenResponse(
    val success: Boolean,
    val message: String,
    val token: String,
    val decodedToken: DecodedToken?,
    val type: String?
) {
    companion object {
        fun parseFromDeviceApiException(exception: r_2, GSON: f_2): DeviceTokenResponse? {
            return try {
                // If any step of the chain is null, an empty array is decoded instead.
                val byteArray = exception.c()?.d()?.c() ?: ByteArray(0)
                val jsonString = String(byteArray, d_2.b)
                GSON.l(jsonString, DeviceTokenResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
