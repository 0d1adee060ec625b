/*
 * Retrofit calls that return raw response bodies as RxJava Singles, where @Url lets each caller
 * pass a complete address.
 */
package app.logger

import io.reactivex.Single as v_2
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface LoggerService {
    @GET
    fun getLoggerIni(
        @Url url: String = "https://cdn.video.example/logger/logger-ini.json"
    ): v_2<ResponseBody>

    @GET
    fun getLoggerFile(
        @Url url: String,
   ): v_2<ResponseBody>
}
