/*
 * Models a response as a video clip, a video stream or an error. parseHttpException reads a failed
 * Retrofit call's error body and hands it to the given Gson to decode as an MccResponse.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import retrofit2.HttpException

@Keep
sealed class MccResponse : Serializable {

  companion object {
    fun parseHttpException(exception: HttpException, gson: Gson): MccResponse {
      return try {
        // A missing response or error body is read as empty bytes, so decoding receives an empty
        // string.
        val body = exception.response()?.errorBody()?.bytes() ?: byteArrayOf()
        gson.fromJson(String(body), MccResponse::class.java)
      } catch (e: Exception) {
        // Any exception while reading or decoding becomes an Error whose message embeds the
        // exception's string form.
        Error("Could not parse HttpException: $exception")
      }
    }
  }

  @Keep
  data class Video(
          val clip: Clip,
          val freewheelAdTags: AdTags?
  ) : MccResponse()

  @Keep
  data class VideoStream(
          val id: String,
          val name: String,
          @field:JsonAdapter(VideoStreamStatusDeserializer::class) val status: VideoStreamStatus,
          val statusMessage: String?,
          val start: String,
          val end: String,
          val videoId: Int?,
          val media: MccMedia
  ) : MccResponse()

  @Keep
  data class Error(
          val message: String? = null,
          val errors: List<ErrorContent>? = listOf(),
          val path: String? = null
  ) : MccResponse()
}
