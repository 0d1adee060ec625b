/*
 * Retrofit GET calls to the icon endpoint, as an RxJava Single or as a suspend function.
 */
package app.logo

import retrofit2.http.GET as f_2
import fi.pridarel.core.logo.LogoResponse
import io.reactivex.Single as v_2

interface LogoApi {

    @f_2("/api/icons")
    fun fetchLogosRx(): v_2<LogoResponse>

    @f_2("/api/icons")
    suspend fun fetchLogos(): LogoResponse
}
