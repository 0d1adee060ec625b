/*
 * Drives CmpViewModel with a hand-written CmpRepository that builds a real Sourcepoint consent
 * library for a Robolectric activity. It records the CmpEvents the view model emits and the
 * consents it applies. The view model and the collecting scope both use Dispatchers.Unconfined, so
 * collection starts at once on the calling thread.
 */
package fi.pridarel.core.cmp

import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.makeConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CmpViewModelTest {

    private val applied = mutableListOf<SPConsents>()
    private lateinit var consentLib: SpConsentLib

    /**
     * fetchConfig returns a fixed config whose privacy manager id is pm-1. observeCmpEvents stores
     * the library it builds in consentLib so the tests can drive it, and applyConsents records
     * each call.
     */
    private val repository = object : CmpRepository {
        override suspend fun fetchConfig() = CmpConsentConfig("pm-1", "", "", "", "", "", "", "")
        override fun observeCmpEvents(activity: AppCompatActivity, localSpClient: SpClient): Flow<SpConsentLib> =
            flowOf(makeConsentLib(config { addAccountId(1); addPropertyName("app") }, activity, localSpClient).also { consentLib = it })
        override suspend fun applyConsents(consents: SPConsents) { applied += consents }
    }

    private val events = mutableListOf<CmpEvent>()
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    private fun collectEvents(): CmpViewModel {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = CmpViewModel(repository, Dispatchers.Unconfined)
        // Only the second part of each emitted pair, the event, is kept.
        scope.launch { viewModel.getConsentEvents(activity).collect { events += it.second } }
        return viewModel
    }

    /**
     * Cancels any collection still running so it does not outlive the test.
     */
    @After
    fun stop() = scope.cancel()

    @Test
    fun choiceInTheConsentMessageReachesTheRepositoryAndHidesTheView() {
        collectEvents()

        // Loading a message must make the view model emit exactly one ShowUi that carries the
        // message view.
        consentLib.loadMessage(null)
        val shown = events.single() as CmpEvent.ShowUi
        // The view is shown and the button at child index 1 of the message layout is clicked. The
        // assertions then require a HideUi and one applied GDPR consent with at least one accepted
        // category.
        consentLib.showView(shown.view)
        ((shown.view as LinearLayout).getChildAt(1) as Button).performClick()

        assertTrue(events.last() is CmpEvent.HideUi)
        assertTrue(applied.single().gdpr!!.consent.acceptedCategories.isNotEmpty())
    }

    @Test
    fun privacyManagerRequestCarriesTheFetchedConfig() {
        // loadPrivacyManager has to emit a single LoadPrivacyManager that carries the config
        // fetchConfig returned.
        collectEvents().loadPrivacyManager()

        assertEquals("pm-1", (events.single() as CmpEvent.LoadPrivacyManager).cmpConfig.pmId)
    }
}
