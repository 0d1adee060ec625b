/*
 * Keeps the current logo set, starting from the cached copy and refreshing it from LogoApi. A
 * successful fetch updates both the in-memory value and the cache. A failure is reported through
 * ErrorReporter and leaves the previous value in place.
 */
package startup

import android.content.Context
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import io.reactivex.disposables.Disposable as Subscription2
import fi.pridarel.core.logo.LogoResponse
import app.logging2.ErrorReporter
import app.logging2.firstLine
import app.logo.LogoApi
import app.logo.LogoRepository
import reactive.CurrentValue

class LogoLoader(
    private val logoApi: LogoApi,
    context: Context,
    GSON: Gson,
) {
    private val disposables = DisposableBag()
    private val logoCache = LogoRepository(context, GSON, true)
    /**
     * Seeded from the cache, so getLogo has a value before any fetch completes.
     */
    private val logoSubject = CurrentValue.of(logoCache.getCachedLogos())

    private fun fetchLogos(): Subscription2 {
        return logoApi.fetchLogosRx()
            .subscribe({ response -> onLogosFetched(response) }) { e -> onFetchError(e) }
    }

    private fun onFetchError(e: Throwable) {
        ErrorReporter.error("Failed to fetch logos: ${e.firstLine()}", e)
    }

    /**
     * Updates the live value before writing the cache.
     */
    private fun onLogosFetched(response: LogoResponse) {
        logoSubject.value = response
        logoCache.cacheLogos(response)
    }

    fun getLogo(): LogoResponse {
        return logoSubject.currentValue
    }

    /**
     * Each call starts a separate fetch, and its subscription is added to disposables.
     */
    fun loadLogos() {
        disposables.add(fetchLogos())
    }
}
