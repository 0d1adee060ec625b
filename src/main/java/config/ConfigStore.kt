package config

import android.content.Context
import android.content.res.Configuration
import dagger.hilt.android.qualifiers.ApplicationContext
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import javax.inject.Inject

/** What the app knows about where it runs. */
class ConfigStore @Inject constructor(@ApplicationContext private val context: Context) {

    fun device(): Device = Device(context)

    /** The login state, now and on each change. */
    fun loggedInState(): Flowable<Boolean> =
        RuutuApplication.getEnv().pridarelEnv.getAccount().observeLoggedIn().toFlowable(BackpressureStrategy.LATEST)

    class Device(private val context: Context) {
        /** True on Android TV (television UI mode). */
        fun isTv(): Boolean =
            context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
