/*
 * update reads the earliest time of the next allowed refresh from private shared preferences. When
 * the call is not forced and that time has not yet passed, it returns an already disposed
 * Disposable without doing any work. Otherwise it runs the use cases' refreshSuggestions on the io
 * scheduler and stores the next allowed time, now plus 12 hours after success or now plus 24 hours
 * after failure.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import android.content.Context
import app.logo.LogoApi
import config.ConfigStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import entrypoint.EntryPointAccessor
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.rxCompletable
import logging.ErrorLog
import java.util.concurrent.TimeUnit

/** The TV's refresh of the search suggestions: at most every 12 hours (a day after a failure) unless forced, as the phone's MainViewModel does. */
object SearchSuggestions {
    /**
     * A Hilt entry point lets this object, which is not injected itself, obtain LogoApi from the
     * singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun logoApi(): LogoApi
    }

    @JvmStatic
    fun update(context: Context, force: Boolean, database: SearchSuggestionDatabase, configStore: ConfigStore, repository: DynamicGatlingApiRepository): Disposable {
        val settings = context.getSharedPreferences("pridarel-ruutu-suggestion-refresh", Context.MODE_PRIVATE)
        // The stored value is a deadline, not the time of the last refresh; with no stored key it
        // reads 0, so the first call refreshes. For example, a success at 10:00 stores 22:00, so
        // an unforced call at 21:59 returns at once.
        if (!force && settings.getLong("SuggestionRefreshTimestamp", 0) >= System.currentTimeMillis()) return Disposables.disposed()
        val useCases = QuickSearchUseCases(database, RuutuApplication.getEnv().opalApiRepository, EntryPointAccessor.get(context, Dependencies::class.java).logoApi())
        // Computes the deadline from the moment the refresh finishes, not from when it started.
        fun next(hours: Long) = settings.edit().putLong("SuggestionRefreshTimestamp", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours)).apply()
        // rxCompletable wraps the suspend refresh as a Completable, so the caller can dispose it
        // like any Rx work.
        return rxCompletable { useCases.refreshSuggestions(context) }.subscribeOn(Schedulers.io())
            .subscribe({ next(12) }, { next(24); ErrorLog.logError("Failed to refresh suggestions", it) })
    }
}
