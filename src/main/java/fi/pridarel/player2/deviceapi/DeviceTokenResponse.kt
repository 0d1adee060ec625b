/*
 * Models a JSON reply with a success flag, a message and an optional token, decoded token and
 * type. parseError turns a failed HTTP call's error body into this same shape, so callers can read
 * one type on both success and failure.
 */
package fi.pridarel.player2.deviceapi

import androidx.annotation.Keep
import com.google.gson.Gson
import retrofit2.HttpException

@Keep
data class DeviceTokenResponse(
    val success: Boolean,
    val message: String,
    val token: String?,
    val decodedToken: DecodedToken?,
    val type: String?
) {
    companion object {

        // Reads the error body of a failed request; returns null when it can't be parsed.
        fun parseError(exception: HttpException, GSON: Gson): DeviceTokenResponse? {
            return try {
                // Malformed JSON or a body that can't be read throws and lands in the catch, so
                // the caller gets null.
                val bytes = exception.response()?.errorBody()?.bytes() ?: byteArrayOf()
                val errorData = GSON.fromJson<DeviceTokenResponse>(String(bytes), DeviceTokenResponse::class.java)
                errorData
            } catch (e: Exception) {
                null
            }
        }
    }
}
