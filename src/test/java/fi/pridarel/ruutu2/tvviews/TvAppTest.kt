/*
 * Drives the TV activities against the backend StandInApp serves, on a Robolectric configuration
 * with the television qualifier. Starting an activity under Robolectric only records it, so each
 * test builds the next activity itself from the recorded intent. Loads that finish later are
 * awaited with waitFor and a one-second limit. TvProvider keeps the channels the home-channel
 * setup inserts, so the last test can read what the install broadcast wrote.
 */
package fi.pridarel.ruutu2.tvviews

import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.views
import fi.pridarel.ruutu2.AppDriver.waitFor
import accounts.AuthService
import android.app.Activity
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import android.os.IInterface
import android.os.Looper
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import app.guide.Series
import app.video.VideoItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity
import fi.pridarel.ruutu2.tvviews.legacy.fragment.TvSeriesDetailsFragment
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvMovieDetailsActivity
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSearchActivity
import fi.pridarel.ruutu2.tvviews.legacy.fragment.ResultItem
import fi.pridarel.ruutu2.tvviews.legacy.fragment.TvMovieDetailsFragment
import fi.pridarel.ruutu2.tvviews.legacy.fragment.TvSearchFragment
import androidx.leanback.widget.Action
import androidx.leanback.app.RowsSupportFragment
import app.auth2.ActivationApi
import com.thirdpresence.ruutu.R
import components.PlayerComponent
import engine.LocalPlayerEngine
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity
import fi.pridarel.ruutu2.tvviews.browsing.MainContentFragment
import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity
import fi.pridarel.ruutu2.tvviews.settings.TvSettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Proxy
import java.time.Duration

/** The app on a TV, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, qualifiers = "television")
class TvAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tvLauncherStartsTheTvHomeWithTheStandInsRowsSettingsAndAPaidEpisodesLogin() {
        // The leanback launch intent names the activity a TV launcher starts; that activity is
        // expected to forward to TvMainActivity.
        val launch = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        // waitFor keeps polling for up to a second until the launcher activity has recorded its
        // next start.
        val next = waitFor(Duration.ofSeconds(1)) { shadowOf(app).nextStartedActivity }
        assertEquals(TvMainActivity::class.java.name, next.component!!.className)
        val activity = Robolectric.buildActivity(TvMainActivity::class.java, next).setup().get()
        val home = waitFor(Duration.ofSeconds(1)) { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MainContentFragment }
        // Waits for more than one row, so the assertions don't run on a partly filled adapter.
        val rows = waitFor(Duration.ofSeconds(1)) { home.adapter?.takeIf { it.size() > 1 } }
        val headers = (0 until rows.size()).map { (rows.get(it) as ListRow).headerItem.name }
        // Settings is the last of the eight rows, Sarjat the second, Elokuvat the third and
        // Uusimmat jaksot the sixth; the indices used below rely on this order.
        assertEquals(listOf("Nostot", "Sarjat", "Elokuvat", "Suorat", "Kanavat", "Uusimmat jaksot", "Kategoriat", "Asetukset"), headers)

        val settings = (rows.get(rows.size() - 1) as ListRow).adapter.get(0)
        // The click listener is called directly with null views, so only the clicked item steers
        // it.
        home.onItemViewClickedListener.onItemClicked(null, settings, null, null)
        assertEquals(TvSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The latest episode is paid, so a logged-out TV is asked to log in before it plays.
        val episode = (rows.get(5) as ListRow).adapter.get(0)
        // Index 5 is Uusimmat jaksot in the headers above; its first item is the paid episode.
        home.onItemViewClickedListener.onItemClicked(null, episode, null, null)
        assertEquals(TvAuthActivity::class.java.name, waitFor(Duration.ofSeconds(1)) { shadowOf(activity).nextStartedActivity }.component!!.className)
    }

    @Test
    fun aSeriesCardOnTheTvHomeOpensItsDetailsWithTheStandInsEpisodesBySeason() {
        val activity = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        val home = waitFor(Duration.ofSeconds(1)) { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MainContentFragment }
        val rows = waitFor(Duration.ofSeconds(1)) { home.adapter?.takeIf { it.size() > 1 } }
        // Index 1 is the Sarjat row; its first item is taken as a CapiV2Item.
        val series = (rows.get(1) as ListRow).adapter.get(0) as CapiV2Item
        home.onItemViewClickedListener.onItemClicked(Presenter.ViewHolder(ImageCardView(activity)), series, null, null)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TvSeriesDetailsActivity::class.java.name, started.component!!.className)

        val details = Robolectric.buildActivity(TvSeriesDetailsActivity::class.java, started).setup().get()
        val fragment = details.supportFragmentManager.fragments.single() as TvSeriesDetailsFragment
        // Waits until the adapter holds the overview row and a season row after it, so seasons
        // have started to arrive.
        val seasons = waitFor(Duration.ofSeconds(1)) { fragment.adapter.takeIf { it.size() > 1 && it.get(1) is ListRow } }
        assertEquals("Kotikatu", ((seasons.get(0) as DetailsOverviewRow).item as Series).title)
        // Maps each season row's header to the ids of its episodes, in adapter order.
        val episodes = (1 until seasons.size()).associate { i ->
            (seasons.get(i) as ListRow).let { row -> row.headerItem.name to (0 until row.adapter.size()).map { (row.adapter.get(it) as VideoItem).id } }
        }
        assertEquals(mapOf("Kausi 1" to listOf(1001, 1002), "Kausi 2" to listOf(1003)), episodes)

        // Clicks the first episode of Kausi 1, which is 1001 by the map above.
        fragment.onItemViewClickedListener.onItemClicked(null, (seasons.get(1) as ListRow).adapter.get(0), null, null)
        assertEquals(TvPlayerEnvironmentActivity::class.java.name, waitFor(Duration.ofSeconds(1)) { shadowOf(details).nextStartedActivity }.component!!.className)
    }

    @Test
    fun aPlayableInTheLaunchIntentPlaysTheStandInsStreamInTheTvPlayerAcrossRecreation() {
        // Fetches episode 1001 from the app's own repository, so the extra holds the object the
        // app itself would pass.
        val episode = runBlocking { RuutuApplication.getEnv().dynamicGatlingApiRepository.getEpisodeSuspend("1001") }
        // The episode travels as the playable extra of the intent that starts the TV home.
        val home = Robolectric.buildActivity(TvMainActivity::class.java, Intent(app, TvMainActivity::class.java).putExtra("playable", episode)).setup().get()
        val started = waitFor(Duration.ofSeconds(1)) { shadowOf(home).nextStartedActivity }
        assertEquals(TvPlayerEnvironmentActivity::class.java.name, started.component!!.className)

        val player = Robolectric.buildActivity(TvPlayerEnvironmentActivity::class.java, started).setup()
        // Reads the engine again on each call, because recreate replaces the activity and with it
        // its player provider.
        fun engine() = (player.get() as PlayerComponent).playerProvider.value as LocalPlayerEngine
        // Waits until the engine has made its player.
        waitFor(Duration.ofSeconds(1)) { engine().player }
        // The first media update's stream URL is expected to end with the episode id 1001.
        assertTrue(engine().mediaUpdates().blockingFirst().mediaConfiguration.streamUrl.endsWith("/media/1001.m3u8"))

        // Recreated (e.g. on a configuration change), the player plays the same media from its saved state.
        player.recreate()
        // After recreation, the new engine is expected to have a player and the same stream URL.
        assertTrue(engine().player != null && engine().mediaUpdates().blockingFirst().mediaConfiguration.streamUrl.endsWith("/media/1001.m3u8"))
        // Released while this test's loopers run; a player left behind blocks the next test's release.
        player.pause().stop().destroy()
    }

    @Test
    fun theTvCodeEnteredOnAPhoneLogsTheTvIn() {
        val controller = Robolectric.buildActivity(TvAuthActivity::class.java).setup()
        // The code is the first text on the code screen. While it is still empty, ifEmpty gives
        // null, so waitFor keeps polling.
        val code = waitFor(Duration.ofSeconds(1)) { controller.get().supportFragmentManager.findFragmentById(R.id.fragment_controller)?.view?.let { texts(it).first().ifEmpty { null } } }

        // A separate Retrofit client plays the phone, on the backend's fenravo path. The RxJava2
        // adapter lets the calls below block.
        val retrofit = Retrofit.Builder().baseUrl(StandInApp.backend.baseUrl() + "fenravo/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build()
        // Logs the phone in with the right password; its access token then activates the code
        // shown on the TV.
        val phone = retrofit.create(AuthService::class.java).login(mapOf("username" to "testi@example.com", "password" to "salasana1")).blockingGet()
        retrofit.create(ActivationApi::class.java).activate("Bearer ${phone.accessToken}", code).blockingAwait()

        // takeIf turns false into null, so waitFor polls until the activity is finishing.
        waitFor(Duration.ofSeconds(1)) { controller.get().isFinishing.takeIf { it } }
        assertEquals(30, shadowOf(controller.get()).resultCode)
        // The account held by the app's environment is expected to be logged in after activation.
        assertTrue(RuutuApplication.getEnv().pridarelEnv.getAccount().isLoggedIn)
    }

    @Test
    fun theCodeScreensButtonOpensTheLoginFormWhichSaysAWrongPasswordAndLogsTheTvIn() {
        val controller = Robolectric.buildActivity(TvAuthActivity::class.java).setup()
        // Reads the current fragment's views again on each call, because the button swaps the code
        // screen for the form.
        fun screen() = views(controller.get().supportFragmentManager.findFragmentById(R.id.fragment_controller)!!.requireView())
        // The code screen is expected to have exactly one button, focusable and labelled from
        // tv_login_with_email.
        val toForm = screen().filterIsInstance<Button>().single()
        assertTrue(toForm.isFocusable && toForm.text == app.getString(R.string.tv_login_with_email))
        toForm.performClick()
        // Idling the main looper lets the form replace the code screen before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The first two edit texts are taken as email and password, in view order.
        val (email, password) = screen().filterIsInstance<EditText>()
        val submit = screen().filterIsInstance<Button>().single()
        // the keyboard shows for a text class only; the email variation gives its email layout
        assertEquals(InputType.TYPE_CLASS_TEXT, email.inputType and InputType.TYPE_MASK_CLASS)
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType and InputType.TYPE_MASK_VARIATION)
        // Only the class of the password field's input type is checked.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType and InputType.TYPE_MASK_CLASS)

        email.setText("testi@example.com")
        password.setText("salasana2")
        submit.performClick()
        // A wrong password is expected to show the tv_login_wrong_credentials toast; waitFor polls
        // until a toast exists.
        assertEquals(app.getString(R.string.tv_login_wrong_credentials), waitFor(Duration.ofSeconds(1)) { ShadowToast.getTextOfLatestToast() })

        // The same fields now get the right password, and the activity then finishes as it does
        // after the code login.
        password.setText("salasana1")
        submit.performClick()
        waitFor(Duration.ofSeconds(1)) { controller.get().isFinishing.takeIf { it } }
        assertEquals(30, shadowOf(controller.get()).resultCode)
    }

    @Test
    fun theSearchOrbOfTheSeriesDetailsOpensTheSearchWhichFindsTheSeriesAndNothingForAnotherWord() {
        // Opens the details of series 101 directly and taps the search orb on the title view.
        val details = Robolectric.buildActivity(TvSeriesDetailsActivity::class.java, TvSeriesDetailsActivity.createIntent(101, app)).setup().get()
        (details.supportFragmentManager.fragments.single() as TvSeriesDetailsFragment).titleViewAdapter.searchAffordanceView.performClick()
        val started = shadowOf(details).nextStartedActivity
        assertEquals(TvSearchActivity::class.java.name, started.component!!.className)

        val search = Robolectric.buildActivity(TvSearchActivity::class.java, started).setup().get()
        val fragment = search.supportFragmentManager.findFragmentById(R.id.search_fragment) as TvSearchFragment
        // Passing true submits the query, not only sets its text.
        fragment.setSearchQuery("kotikatu", true)
        val rows = waitFor(Duration.ofSeconds(1)) { fragment.resultsAdapter.takeIf { it.size() > 0 } }
        val found = (0 until rows.size()).associate { i ->
            (rows.get(i) as ListRow).let { row -> row.headerItem.name to (0 until row.adapter.size()).map { (row.adapter.get(it) as ResultItem).title } }
        }
        // Exactly one Sarjat row holding Kotikatu is expected.
        assertEquals(mapOf("Sarjat" to listOf("Kotikatu")), found)
        val results = fragment.childFragmentManager.fragments.filterIsInstance<RowsSupportFragment>().single()
        // Clicking the found item is expected to open series 101 again, as the extra below shows.
        results.onItemViewClickedListener.onItemClicked(Presenter.ViewHolder(ImageCardView(search)), (rows.get(0) as ListRow).adapter.get(0), null, null)
        assertEquals(101, shadowOf(search).nextStartedActivity.getIntExtra("fi.pridarel.ruutu.series_item_id", 0))

        // A word matching nothing must empty the results adapter and leave hasResults false.
        fragment.setSearchQuery("avaruusseikkailu", true)
        waitFor(Duration.ofSeconds(1)) { fragment.resultsAdapter.takeIf { it.size() == 0 } }
        assertTrue(!fragment.hasResults())
    }

    @Test
    fun aMovieCardOnTheTvHomeOpensItsDetailsWhosePlayActionStartsTheTvPlayer() {
        val activity = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        val home = waitFor(Duration.ofSeconds(1)) { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MainContentFragment }
        val rows = waitFor(Duration.ofSeconds(1)) { home.adapter?.takeIf { it.size() > 1 } }
        // Index 2 is the Elokuvat row; the movie is picked from it by title, and exactly one must
        // match.
        val movies = (rows.get(2) as ListRow).adapter
        val movie = (0 until movies.size()).map { movies.get(it) as CapiV2Item }.single { it.title == "Pohjoisen valo" }
        home.onItemViewClickedListener.onItemClicked(Presenter.ViewHolder(ImageCardView(activity)), movie, null, null)
        val started = waitFor(Duration.ofSeconds(1)) { shadowOf(activity).nextStartedActivity }
        assertEquals(TvMovieDetailsActivity::class.java.name, started.component!!.className)

        val details = Robolectric.buildActivity(TvMovieDetailsActivity::class.java, started).setup().get()
        val fragment = details.supportFragmentManager.fragments.single() as TvMovieDetailsFragment
        // The first row of the details adapter is the overview, whose first action is the play
        // action labelled Toista.
        val overview = fragment.adapter.get(0) as DetailsOverviewRow
        assertEquals("Pohjoisen valo", (overview.item as VideoItem).displayName)
        val play = overview.actionsAdapter.get(0) as Action
        assertEquals("Toista", play.label1)
        // Clicking that action is expected to start the TV player.
        fragment.onItemViewClickedListener.onItemClicked(null, play, null, null)
        assertEquals(TvPlayerEnvironmentActivity::class.java.name, waitFor(Duration.ofSeconds(1)) { shadowOf(details).nextStartedActivity }.component!!.className)
    }

    /** The platform's TV provider, as far as the channel setup uses it. */
    class TvProvider : ContentProvider() {
        /**
         * Inserted channel values, kept in insert order; a channel's id is its position plus one.
         */
        val channels = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * The id appended to the returned URI is the new list size, so the first channel gets 1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, channels.size + 1L).also { channels += values!! }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME)).apply {
                // Every query returns all channels with the ids insert gave, whatever the
                // selection, and only the id and display name columns.
                channels.forEachIndexed { i, it -> addRow(arrayOf(i + 1, it.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))) }
            }
        /**
         * Updates and deletes change nothing and report zero rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun theInstallBroadcastCreatesTheHomeChannelOnceAndSchedulesItsJob() {
        // Registers the provider under the TV provider's authority, so the channel setup's inserts
        // and queries reach it.
        val provider = Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
        // ITvInputManager is not in the public SDK, so the interface is loaded by name.
        @Suppress("UNCHECKED_CAST") val tvInput = Class.forName("android.media.tv.ITvInputManager") as Class<IInterface>
        // Registers a proxy binder for the TV input service: its methods that return a List give
        // an empty list, and all others give null.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, tvInput, Proxy.newProxyInstance(tvInput.classLoader, arrayOf(tvInput)) { _, m, _ -> if (m.returnType == List::class.java) emptyList<Any>() else null } as IInterface)
        // The install broadcast is sent twice, idling after each, so the second run sees the
        // channel the first one created.
        repeat(2) {
            app.sendBroadcast(Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A single channel named Ruutu shows the setup created it only once across both
        // broadcasts.
        assertEquals("Ruutu", provider.channels.single().getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        // Exactly one job is expected to be pending after both broadcasts.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        // Its channel id extra is 1, the id the provider gave the first insert.
        assertEquals(1L, job.extras.getLong(TvContract.EXTRA_CHANNEL_ID))
    }
}
