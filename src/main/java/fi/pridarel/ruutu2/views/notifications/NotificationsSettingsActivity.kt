/*
 * Hosts notification settings and acts as the BrowsingViewModelProvider for its fragments. In
 * onCreate it builds a NotificationsSettingsViewModel from the injected repositories, the config
 * store and a stream. That stream reports whether notifications are enabled for the app, once
 * straight away and then every 5 seconds.
 */
package fi.pridarel.ruutu2.views.notifications

import android.os.Bundle
import android.view.Menu
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.common.notifications.TntRepository
import fi.pridarel.ruutu2.views.browsing.BrowsingViewModel
import fi.pridarel.ruutu2.views.browsing.BrowsingViewModelProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import repositories.DynamicGatlingApiRepository
import repositories.StructureApiRepository

class NotificationsSettingsActivity : BaseNotificationsSettingsActivity(), BrowsingViewModelProvider {

    /**
     * Set in onCreate; calling provideBrowsingViewModel before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationsSettingsBrowsingViewModel: NotificationsSettingsViewModel

    @Inject
    lateinit var tntRepository: TntRepository

    @Inject
    lateinit var dynamicGatlingApiRepository: DynamicGatlingApiRepository

    @Inject
    lateinit var structureApiRepository: StructureApiRepository

    override fun provideBrowsingViewModel(): BrowsingViewModel {
        return notificationsSettingsBrowsingViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built before setContentView, so the model exists when the layout is inflated. interval
        // emits on RxJava's computation scheduler, so each check runs there, and startWith(0L)
        // makes the first check immediate instead of waiting 5 seconds.
        notificationsSettingsBrowsingViewModel = NotificationsSettingsViewModel(
            pulls = Observable.interval(5L, TimeUnit.SECONDS)
                .startWith(0L)
                .map { checkNotificationsEnabled(it) },
            configStore = getConfigStore(),
            tntRepository = tntRepository,
            dynamicGatlingApiRepository = dynamicGatlingApiRepository,
            structureApiRepository = structureApiRepository
        )

        setContentView(R.layout.activity_notifications_settings)
        getToolbar().findViewById<TextView>(R.id.toolbar_title).apply {
            text = getString(R.string.edit_notifications)
        }
    }

    /**
     * The tick value is ignored, and every emission asks NotificationManagerCompat afresh.
     */
    private fun checkNotificationsEnabled(tick: Long): Boolean {
        return areNotificationsEnabled(NotificationManagerCompat.from(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notifications_settings, menu)
        return true
    }
}
