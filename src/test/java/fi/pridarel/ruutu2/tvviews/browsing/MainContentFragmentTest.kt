package fi.pridarel.ruutu2.tvviews.browsing

import android.app.Application
import android.os.Looper
import androidx.leanback.widget.ListRow
import app.auth.PreferenceSessionStore
import com.google.gson.GsonBuilder
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import fi.pridarel.browsing.componentapi.api.ComponentApi
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.componentapi.domain.capiV2ContentDeserializer
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = MainContentFragmentTest.App::class)
class MainContentFragmentTest {
    /** Answers every page request with one page: a carousel of two series and an empty list. */
    class App : Application(), GeneratedComponentManager<Any> {
        val requested = mutableListOf<String>()
        private val page = GsonBuilder().registerTypeAdapter(CapiV2ContentClass::class.java, capiV2ContentDeserializer).create().fromJson("""
            {"id": "200", "components": [
              {"id": "c1", "type": "carousel", "label": {"text": "Sarjat"}, "content": {"items": [
                {"id": "s1", "uuid": "i1", "type": "card", "source_item_type": "series", "title": "One", "buttons": []},
                {"id": "s2", "uuid": "i2", "type": "card", "source_item_type": "series", "title": "Two", "buttons": []}]}},
              {"id": "c2", "type": "list", "content": {"items": []}}]}
        """, CapiV2Page::class.java)

        override fun generatedComponent(): Any = object : GeneratedComponent, MainContentFragment.Dependencies {
            override fun componentApiRepository(): ComponentApiRepository {
                val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ComponentApi::class.java)) { _, _, args ->
                    requested += "${args[0]}/${args[1]}"
                    page
                } as ComponentApi
                val session = PreferenceSessionStore(this@App)
                return ComponentApiRepository(api, "android", "ruutu", AuthStateStore(session, this@App), AuthenticationHelper())
            }
        }
    }

    @Test
    fun homeShowsARowPerComponentWithItemsThenSettings() {
        val activity = Robolectric.buildActivity(BaseTvActivity::class.java).setup().get()
        val fragment = MainContentFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("page/200"), (RuntimeEnvironment.getApplication() as App).requested)
        val rows = (0 until fragment.adapter.size()).map { fragment.adapter.get(it) as ListRow }
        assertEquals(listOf("Sarjat", "Asetukset"), rows.map { it.headerItem.name })
        assertEquals(2, rows[0].adapter.size())
    }
}
