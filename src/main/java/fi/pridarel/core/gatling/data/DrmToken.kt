/*
 * Turns a DRM playback response into either a Success, which holds the license, certificate and
 * session values for DASH playback, or an Error that describes the failure. DrmTokenParser builds
 * both: parseDrmToken walks the JSON content, and parseHttpError maps a failed HTTP response body
 * onto Error.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep

import app.playback2.getJsonObject
import app.playback2.getJsonString

import com.google.gson.Gson
import com.google.gson.JsonElement

import fi.pridarel.core.mcc.ErrorContent

import java.io.Serializable

import retrofit2.HttpException

@Keep
sealed class DrmToken : Serializable {
  @Keep
  data class Success(
    val mediaId: String,
    val playreadyLicenseServerUrl: String,
    val widewineLicenseServerUrl: String,
    val widewineCertificateUrl: String,
    val playSessionId: String,
    val playToken: String,
    val mediaLocatorUrl: String,
    val productId: String,
  ) : DrmToken() {

    /** Indicates if parse succeeded: the mediaId is not blank. */
    fun isValid(): Boolean = mediaId.isNotBlank()
  }

  @Keep
  data class Error(
    val message: String? = null,
    val errors: List<ErrorContent>? = emptyList(),
    val path: String? = null,
  ) : DrmToken() {

    companion object ErrorCompanion {
      /**
       * One shared instance is kept, so every call returns the same object, and as a data class it
       * equals any other Error with message "empty" and default fields.
       */
      private val BAD_DRM_TOKEN = Error(message = "empty")
      fun getBadDrmToken(): Error = BAD_DRM_TOKEN
    }
  }

  companion object DrmTokenParser {
    fun parseHttpError(exception: HttpException, gson: Gson): Error {
      return try {
        // A missing response or error body becomes an empty byte array, and the bytes are decoded
        // as UTF-8 before Gson reads them as an Error.
        val message: String =
          String(
            exception.response()?.errorBody()?.bytes() ?: ByteArray(size = 0),
            Charsets.UTF_8
          )

        gson.fromJson(message, Error::class.java)
      } catch (e: Exception) {
        // Any exception from reading or parsing the body is caught and turned into an Error that
        // carries the exception's text.
        Error(message = "Could not parse HttpException: $exception")
      }
    }

    /**
     * Required values are checked in turn, and the first one that is missing ends parsing with an
     * Error that names it. contentJson must be a JSON object, because asJsonObject throws instead
     * of returning Error.
     */
    fun parseDrmToken(contentJson: JsonElement, mediaId: String): DrmToken {
      // The mediaId is saved to the successful token only.
      val emp =
        contentJson.asJsonObject.get("emp")?.asJsonObject
          ?: return Error(message = "Parse error: emp")
      // The first formats entry whose format is "DASH" wins, so with HLS, DASH and DASH entries
      // the second entry is used.
      val dashConf =
        emp.getAsJsonArray("formats")?.firstOrNull { it.getJsonString("format") == "DASH" }
          ?: return Error(message = "Parse error: dashConfig")
      val drm = dashConf.getJsonObject("drm") ?: return Error(message = "Parse error: drm")

      // Both Widevine values come from the same com.widevine.alpha object, and mediaId is the
      // caller's argument rather than a parsed value.
      return Success(
        mediaId = mediaId,
        mediaLocatorUrl = dashConf.getJsonString("mediaLocator")
          ?: return Error(message = "Parse error: mediaLocator"),
        playreadyLicenseServerUrl = drm.getJsonObject("com.microsoft.playready")?.getJsonString("licenseServerUrl")
          ?: return Error(message = "Parse error: com.microsoft.playready licenseServerUrl"),
        widewineLicenseServerUrl = drm.getJsonObject("com.widevine.alpha")?.getJsonString("licenseServerUrl")
          ?: return Error(message = "Parse error: com.widevine.alpha licenseServerUrl"),
        widewineCertificateUrl = drm.getJsonObject("com.widevine.alpha")?.getJsonString("certificateUrl")
          ?: return Error(message = "Parse error: com.widevine.alpha certificateUrl"),
        playSessionId = emp.getJsonString("playSessionId") ?: return Error(message = "Parse error: playSessionId"),
        playToken = emp.getJsonString("playToken") ?: return Error(message = "Parse error: playToken"),
        productId = emp.getJsonString("productId") ?: return Error(message = "Parse error: productId")
      )
    }
  }
}
