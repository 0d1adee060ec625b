/*
 * Hosts the main browsing screen: a drawer, a collapsing toolbar and one container, R.id.page,
 * where page, content, grid, search, sports guide and profile fragments are stacked with add and
 * addToBackStack. Navigation requests arrive as NavTarget events from NavViewModel and become
 * fragment transactions, dialogs or playback while the activity is resumed. The toolbar look comes
 * from a second flow, which NavViewModel derives from fragment destination changes. Launch intents
 * go through handleLaunchIntent, but the first one waits until the app version policy has been
 * fetched and passed, and a saved flag stops a recreated activity from handling it again. Consent
 * events are collected from creation onward and show or hide the consent library's views.
 */
package fi.pridarel.ruutu2.views.browsing

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.whenCreated
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.structure.AppVersionPolicy
import fi.pridarel.browsing.structure.StructureApiRepository
import fi.pridarel.browsing.util.destinationChanged
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.browsing.util.lastBackStackEntry
import fi.pridarel.commonutils.crashlytics.CrashReportsViewModel
import fi.pridarel.core.cmp.CmpEvent
import fi.pridarel.core.cmp.CmpViewModel
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.PMTab
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import app.video.Programme as BasePlayable
import app.video.VideoItem2
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase
import fi.pridarel.ruutu2.views.BaseCastActivity
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.capi.content.ContentFragment
import fi.pridarel.ruutu2.views.capi.grid.GridFragment
import fi.pridarel.ruutu2.views.capi.nav.ErrorDialog
import fi.pridarel.ruutu2.views.capi.nav.NavTarget
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.capi.nav.ShowMoreDialog
import fi.pridarel.ruutu2.views.capi.nav.SingletonTarget
import fi.pridarel.ruutu2.views.capi.nav.TvGuideDialog
import fi.pridarel.ruutu2.views.capi.nav.UpComingDialog
import fi.pridarel.ruutu2.views.capi.page.PageFragment
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringDialog
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideFragment
import fi.pridarel.ruutu2.views.profilemenu.ProfileMenuFragment
import fi.pridarel.ruutu2.views.search.SearchFragment
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import app.analytics.Analytics.logEventWithPayload as trackAnalyticEvent
import app.backend.getVersionCode
import app.dialogs.createConfirmDialog
import app.dialogs.createDialogThemeContext
import app.dialogs.showBottomSheet
import app.dialogs.showMessageDialog
import app.dialogs.showMessageWithPositiveButton
import app.dialogs.showPlaybackError
import app.dialogs.showStreamNotStartedDialog
import app.dialogs.showUpdateDialog
import app.dialogs.showVideoContentDialog
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers

class MainActivity : InjectableActivity() {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerLeft: View
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarLogo: ImageView
    private lateinit var appbarLayout: AppBarLayout

    /**
     * Read by observeAppVersion, which onCreate calls only after injectOnce, so this must be set
     * by then.
     */
    lateinit var structureApiRepository: StructureApiRepository
    lateinit var cosApi: DynamicGatlingApiRepository

    private val cmpViewModel by viewModels<CmpViewModel>()
    private val navViewModel by viewModels<NavViewModel>()
    private val mainViewModel by viewModels<MainViewModel>()
    private val crashReportsViewModel by viewModels<CrashReportsViewModel>()

    /**
     * Becomes true once showPage has handled the launch intent. It is saved in onSaveInstanceState
     * and restored in restoreIntentState, so a recreated activity does not replay the same intent.
     */
    private var intentHandledInOnCreate = false
    /**
     * isCastEnabled reports this value.
     */
    private var isConsentShown = false

    /**
     * Runs at construction. whenCreated suspends until the lifecycle reaches CREATED, so consent
     * events are collected only after onCreate, and lifecycleScope ends the collection when the
     * activity is destroyed.
     */
    init {
        lifecycleScope.launch {
            whenCreated {
                Timber.d("CMP observeConsentEvents() called")
                observeConsentEvents()
            }
        }
    }

    /**
     * Adds the fragment on top of whatever R.id.page already holds, rather than replacing it. The
     * back stack entry is named with searchId, so Back removes only this fragment.
     */
    private fun showSearchFragment(searchId: String) {
        supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .add(
                R.id.page,
                SearchFragment(),
            )
            .addToBackStack(searchId)
            .commit()
    }

    /**
     * Stacked like the other fragments, with a back stack entry named by the fragment's own tag
     * rather than by the url.
     */
    private fun showSportsGuideFragment(
        url: String,
        params: Map<String, String>,
    ) {
        supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .add(
                R.id.page,
                SportsGuideFragment.newInstance(url, params),
            )
            .addToBackStack(SportsGuideFragment.getTag())
            .commit()
    }

    /**
     * Fetches the version policy for this platform and delivers it on the main thread, because
     * handleVersionPolicy shows dialogs and changes views. bindUntilDestroy ties the subscription
     * to the activity. On error the failure is only logged, so showPage never runs: the drawer
     * layout is not made visible and the launch intent is not handled.
     */
    private fun observeAppVersion() {
        bindUntilDestroy(
            structureApiRepository.getAppVersionPolicy(pridarelEnv.getOptions().platformName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { versionPolicy: AppVersionPolicy -> handleVersionPolicy(versionPolicy) },
                    { Timber.e(it, "Failed to fetch application version") },
                ),
        )
    }

    /**
     * Collects only while RESUMED. repeatOnLifecycle cancels the collection on pause and starts it
     * again on resume, so no fragment transaction is committed after state is saved. Every event
     * first closes the drawer. Target types not listed below fall to the empty else branch and are
     * ignored.
     */
    private fun bindFragmentNavigator() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                navViewModel.navigationEventFlow.collect { navEvent ->
                    drawerLayout.closeDrawer(drawerLeft)
                    when (navEvent) {
                        is NavTarget.SearchTarget -> showSearchFragment(navEvent.id)
                        is NavTarget.ContentTarget -> {
                            val contentId = navEvent.id
                            val contentType = navEvent.contentType
                            val params = navEvent.params
                            showContentPage(contentId, contentType, params)
                        }

                        is NavTarget.PageTarget -> {
                            val pageId = navEvent.id
                            val params = navEvent.params
                            showPageWithParams(pageId, params)
                        }

                        is NavTarget.PlayerTarget -> {
                            // NotAvailable shows details of the item in a dialog, StreamNotStarted
                            // shows only its display name, and only Success starts playback.
                            when (val result = navEvent.playerResult) {
                                is NavigationUseCase.NavigationResult.NotAvailable ->
                                    showVideoContentDialog(this@MainActivity, result.basePlayable)

                                is NavigationUseCase.NavigationResult.StreamNotStarted ->
                                    showStreamNotStartedDialog(this@MainActivity, result.basePlayable.displayName)

                                is NavigationUseCase.NavigationResult.Success ->
                                    BaseCastActivity.playItem(this@MainActivity, result.basePlayable)
                            }
                        }

                        is NavTarget.SportsGuideTarget -> {
                            val url = navEvent.url
                            val params = navEvent.params
                            showSportsGuideFragment(url, params)
                        }

                        is NavTarget.DialogTarget -> {
                            // Each dialog type maps to its own helper. TvGuideDialog's positive
                            // button passes its click action back to the view model, and only when
                            // that action is not null.
                            when (val dialog = navEvent.dialog) {
                                is UpComingDialog ->
                                    showMessageDialog(this@MainActivity, dialog.formatRights(this@MainActivity), dialog.title)

                                is TvGuideDialog ->
                                    showMessageWithPositiveButton(
                                        context = this@MainActivity,
                                        message = dialog.description,
                                        title = dialog.title,
                                        positiveBtnText = dialog.linkText,
                                        positiveBtnClick = { dialog.onClickAction?.let { navViewModel.handleOnClickAction(it) } },
                                    )

                                is ShowMoreDialog ->
                                    showBottomSheet(
                                        context = this@MainActivity,
                                        title = dialog.title,
                                        description = dialog.description,
                                    )

                                is ErrorDialog -> showPlaybackError(this@MainActivity, dialog.errorCode)

                                // SingletonTarget is matched by equality rather than by type. The
                                // filtering dialog is shown through the fragment manager under a
                                // fixed tag.
                                SingletonTarget ->
                                    SportsFilteringDialog().show(supportFragmentManager, "SportsFilteringDialog")
                            }
                        }

                        is NavTarget.ProfileTarget -> {
                            val profileId = navEvent.id
                            showProfileMenu(profileId)
                        }

                        is NavTarget.GridTarget -> {
                            val gridId = navEvent.id
                            val gridType = navEvent.gridType
                            val params = navEvent.params
                            showGridPage(gridId, gridType, params)
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * A null bundle means a fresh start, and the flag keeps its default of false.
     */
    private fun restoreIntentState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            intentHandledInOnCreate =
                it.getBoolean("intentHandledInOnCreate")
        }
    }

    private fun bindViews() {
        drawerLeft = findViewById(R.id.left_drawer)
        drawerLayout = findViewById(R.id.drawer_layout)
        toolbar = findViewById(R.id.my_action_bar)
        toolbarLogo = findViewById(R.id.toolbar_logo)
        appbarLayout = findViewById(R.id.app_bar_layout)
    }

    /**
     * Order matters: a blacklisted build gets the blacklist text even if it is also below the
     * minimum. Both of these dialogs pass finish = true. Only a build that passes both checks
     * reaches showPage.
     */
    private fun handleVersionPolicy(appVersionPolicy: AppVersionPolicy) {
        val versionCode = getVersionCode(this)

        when {
            appVersionPolicy.isBlacklisted(versionCode) ->
                showUpdateDialog(this, appVersionPolicy.blacklistUpdateText, finish = true)

            appVersionPolicy.isBelowMinimum(versionCode) ->
                showUpdateDialog(this, appVersionPolicy.minimumText, finish = true)

            else -> showPage(appVersionPolicy, versionCode)
        }
    }

    /**
     * The first matching branch wins. For example, an intent carrying both "seriesId" and
     * ACTION_VIEW opens the series and never launches the URL. This runs from showPage for the
     * launch intent and straight from onNewIntent for later ones.
     */
    private fun handleLaunchIntent(intent: Intent) {
        Timber.d("HandleLaunchUrl $intent")
        when {
            intent.hasExtra("TNT_NOTIFICATION_CAMPAIGN_ID") -> {
                // A campaign id shows its alert before any deep link in the data is opened.
                intent.getStringExtra("TNT_NOTIFICATION_CAMPAIGN_ID")?.let { mainViewModel.showCampaignAlert(it) }
                // A tapped push carries its deep link in the data, as the ACTION_VIEW branch reads it.
                intent.data?.let { LaunchUrlActivity.launch(it.toString(), this) }
            }

            // Presence is tested with getSerializableExtra, but the value is read back as a
            // String.
            intent.getSerializableExtra("seriesId") != null ->
                navViewModel.navigateToSeriesOrDefault(intent.getStringExtra("seriesId"))

            intent.getSerializableExtra("playable") != null -> {
                val playable = intent.getSerializableExtra("playable") as BasePlayable
                BaseCastActivity.playItem(this, playable)
            }

            // Both checks are needed: the key must exist and its boolean must be true. Otherwise
            // the intent moves on to the page, movie and action checks.
            intent.hasExtra("launch-for-chromecast-extra") && intent.getBooleanExtra("launch-for-chromecast-extra", false) ->
                bindUntilDestroy(subscribeCastSessions())

            intent.hasExtra("pageid-extra") ->
                navViewModel.navigateToPageOrDefault(intent.getStringExtra("pageid-extra"))

            intent.getSerializableExtra("movieId") != null ->
                navViewModel.navigateToMovieOrDefault(intent.getStringExtra("movieId"))

            // Needs data with a last path segment. Without one, nothing happens, not even the
            // search analytics event.
            intent.action == Intent.ACTION_SEARCH ->
                intent.data?.lastPathSegment?.let {
                    logSearchEvent(intent)
                    Timber.d("Search foundId: $it")
                    navViewModel.handleSearchResult(it)
                }

            intent.action == Intent.ACTION_VIEW -> {
                val url = intent.data.toString()
                LaunchUrlActivity.launch(url, this)
            }

            else -> Timber.w("Intent $intent not handled.")
        }
    }

    /**
     * The toggle is an anonymous subclass that overrides nothing. Registering it as a drawer
     * listener keeps its indicator in step with the drawer. drawerToggle must exist before any
     * toolbar state is handled, because the show*Toolbar methods, onConfigurationChanged,
     * onOptionsItemSelected and onPostCreate all use it.
     */
    private fun setupDrawer() {
        drawerLayout.drawerElevation =
            10f
        drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.drawer_scrim_color))
        drawerToggle =
            object : ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close,
            ) {
            }
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white)
        drawerLayout.addDrawerListener(drawerToggle)
    }

    /**
     * Starts App Center with its Crashes module for the whole application. onCreate calls it
     * before the layout is built.
     */
    private fun initCrashReporting() {
        // Crash reporting is not started on debug builds
        if ("release" == "debug") return
        AppCenter.start(
            application,
            "YOUR_APP_CENTER_APP_SECRET",
            Crashes::class.java,
        )
    }


    /**
     * Each emission pairs the consent library instance with an event. catch logs the error and
     * then completes the flow, so after a failure no further consent events arrive until the
     * activity is created again.
     */
    private suspend fun observeConsentEvents() {
        cmpViewModel.getConsentEvents(this).catch { e ->
            Timber.e(e, "CMP Error in consent check")
        }.collect { (consentLib, cmpEvent) ->

            Timber.d("CMP event: $cmpEvent")

            when (cmpEvent) {
                is CmpEvent.HideUi -> consentLib.removeView(cmpEvent.view)
                is CmpEvent.LoadPrivacyManager -> {
                    val cmpId = cmpEvent.cmpConfig.pmId
                    consentLib.loadPrivacyManager(cmpId,
                        PMTab.DEFAULT,
                        CampaignType.GDPR,
                        true)
                }
                is CmpEvent.ShowUi -> {
                    // fitsSystemWindows makes the consent view pad itself for the system bars
                    // before the library shows it.
                    cmpEvent.view.fitsSystemWindows = true
                    consentLib.showView(cmpEvent.view)
                }
                else -> Timber.d("CMP Content event not handled: $cmpEvent")
            }
        }
    }

    override fun isCastEnabled(): Boolean = isConsentShown

    /**
     * Reads the "user_query" extra. When it is missing, an empty search term is logged rather than
     * no event.
     */
    private fun logSearchEvent(intent: Intent) {
        val searchTerm = (intent.extras?.get("user_query")?.toString() ?: "")
        trackAnalyticEvent(
            AnalyticsEvent.SEARCH,
            mapOf(ParamKey.SEARCH_TERM to searchTerm),
        )
    }

    /**
     * When hiding, the bar is collapsed and then made GONE. When showing, it is made VISIBLE
     * before it expands.
     */
    private fun setAppBarExpanded(be: Boolean) {
        when {
            !be -> {
                appbarLayout.setExpanded(false)
                appbarLayout.visibility = View.GONE
            }
            else -> {
                appbarLayout.visibility = View.VISIBLE
                appbarLayout.setExpanded(true)
            }
        }
    }

    // true locks the drawer closed, false unlocks it
    private fun setDrawerEnabled(required: Boolean) = drawerLayout.setDrawerLockMode(
        if (required) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED,
    )

    /**
     * Only on a fresh start. After recreation the fragment manager restores the saved back stack,
     * so asking for the default page again would stack a duplicate. The request is made before the
     * navigator collects, because collection waits for RESUMED.
     */
    private fun initHomeIfNeeded(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            navViewModel.navigateToDefaultPage()
        }
    }

    /**
     * With the flags set, the toolbar scrolls away with the content, comes back on any upward
     * scroll and snaps fully in or out. A value of 0 pins it. The params are assigned back so the
     * change is applied.
     */
    private fun setToolbarScrollFlags(isScrollEnabled: Boolean) {
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        if (isScrollEnabled) {
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        } else {
            params.scrollFlags = 0
        }
        toolbar.layoutParams = params
    }

    private fun handleNavState(toolbarState: NavViewModel.ToolbarState) {
        when (toolbarState) {
            NavViewModel.ToolbarState.HiddenToolbar -> setAppBarExpanded(false)
            is NavViewModel.ToolbarState.Show -> with(toolbarState) {
                setAppBarExpanded(true)
                handleToolbarState(toolbar)
            }
        }
    }

    /**
     * Only the top padding follows the system window inset, so the content starts below the status
     * bar. The other sides keep their padding.
     */
    private fun setupInsets() {
        findViewById<View>(R.id.main_activity_root).doOnApplyWindowInsets {
                root, insets, _ ->
            root.updatePadding(
                top = insets.systemWindowInsetTop,
            )
        }
    }

    /**
     * fragmentManager destination changes are fed into NavViewModel, which maps them to toolbar
     * states. Like navigation, these are collected only while resumed.
     */
    private fun observeToolbarState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                navViewModel.toolbarState(supportFragmentManager.destinationChanged())
                    .collect { state ->
                        handleNavState(state)
                    }
            }
        }
    }

    /**
     * Called only after the policy has passed the blocking checks. The recommended-update dialog
     * does not finish the activity. The launch intent is handled once per activity lifetime,
     * guarded by the saved flag, and only then is the drawer layout made visible.
     */
    private fun showPage(
        appVersionPolicy: AppVersionPolicy,
        versionCode: Long,
    ) {
        if (appVersionPolicy.isBelowRecommended(versionCode))
            showUpdateDialog(this, appVersionPolicy.recommendedText, false)

        if (intentHandledInOnCreate.not()) {
            intentHandledInOnCreate = true
            handleLaunchIntent(intent)
        }

        drawerLayout.visibility = View.VISIBLE
    }

    /**
     * Does nothing unless Crashlytics reports a crash on the previous run. It then waits for the
     * first value of the view model's setting. The reports consent is reset only after the dialog
     * has been shown.
     */
    private fun showSendErrorReportsDialogIfNeeded() {

        if (!FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution())
            return

        lifecycleScope.launch {
            if (crashReportsViewModel.showSendErrorReportsDialog.first()) {
                createConfirmDialog(
                    context = createDialogThemeContext(this@MainActivity),
                    positiveButton = pridarelEnv.getBackendProfile().useProdAPIKeys,
                    action = crashReportsViewModel.enableReportsAction
                ).show()

                crashReportsViewModel.resetCrashReportsConsent()
            }
        }
    }

    /**
     * The content decides the layout. Empty content shows the logo, WithMenu shows a title, and
     * WithNavIcon shows a back layout.
     */
    private fun handleToolbarState(content: NavViewModel.ToolbarContent) = when (content) {
        NavViewModel.ToolbarContent.EmptyToolbarContent -> showLogoToolbar()
        is NavViewModel.ToolbarContent.WithMenu -> showTitleToolbar(content.title)
        is NavViewModel.ToolbarContent.WithNavIcon -> showBackToolbar(content.title)
    }

    /**
     * Shows the logo with an empty title and a scrolling toolbar, unlocks the drawer and uses the
     * drawer indicator.
     */
    private fun showLogoToolbar() {
        toolbarLogo.visibility = View.VISIBLE
        toolbar.setTitle("")
        setToolbarScrollFlags(true)
        setDrawerEnabled(false)
        drawerToggle.setDrawerIndicatorEnabled(true)
    }

    /**
     * Same as the logo layout, but the logo is hidden and the given title is shown.
     */
    private fun showTitleToolbar(title: String) {
        toolbarLogo.visibility = View.GONE
        toolbar.setTitle(title)
        setToolbarScrollFlags(true)
        setDrawerEnabled(false)
        drawerToggle.setDrawerIndicatorEnabled(true)
    }

    /**
     * with(toolbar) only makes setTitle act on the Toolbar; the other calls are activity members.
     * The toolbar is pinned and the drawer locked closed. Turning the drawer indicator off makes
     * the home button show the arrow set in setupDrawer.
     */
    private fun showBackToolbar(title: String?) {
        with(toolbar) {
            toolbarLogo.visibility = View.GONE
            setTitle(title.orEmpty())
            setToolbarScrollFlags(false)
            setDrawerEnabled(true)
            drawerToggle.setDrawerIndicatorEnabled(false)
        }
    }

    /**
     * All content pages share the back stack name ContentFragment.tag, so the id is not part of
     * the entry name.
     */
    private fun showContentPage(
        contentId: String,
        contentType: String,
        params: Map<String, String>?,
    ) {
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(
                R.id.page,
                ContentFragment.newInstance(contentId, contentType, params),
            )
            .addToBackStack(ContentFragment.tag)
            .commit()
    }

    /**
     * Does nothing when pageId already names the top back stack entry, so a repeated request does
     * not stack the same page twice. With more than one entry, a special action pops back to the
     * entry named pageId and keeps it, because the flag 0 is not inclusive. For example, from
     * [home, A, B] a special "home" request leaves [home]. Any other page is added on top under
     * its own id.
     */
    private fun showPageWithParams(
        pageId: String,
        params: Map<String, String>?,
    ) {
        if (pageId != supportFragmentManager.lastBackStackEntry()?.name)
            when {
                navViewModel.isSpecialAction(pageId) && supportFragmentManager.backStackEntryCount > 1 ->
                    supportFragmentManager.popBackStack(pageId, 0)
                else -> supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(
                        R.id.page,
                        PageFragment.newInstance(pageId, params),
                    )
                    .addToBackStack(pageId)
                    .commit()
            }
    }

    /**
     * profileId is used only as the back stack entry name. The fragment itself gets no arguments.
     */
    private fun showProfileMenu(
        profileId: String,
    ) {
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(
                R.id.page,
                ProfileMenuFragment(),
            )
            .addToBackStack(profileId)
            .commit()
    }

    /**
     * Like content pages, every grid entry shares one back stack name, GridFragment.tag.
     */
    private fun showGridPage(
        gridId: String,
        gridType: String,
        params: Map<String, String>?,
    ) {
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(
                R.id.page,
                GridFragment.newInstance(gridId, gridType, params),
            )
            .addToBackStack(GridFragment.tag)
            .commit()
    }

    /**
     * An activity started from here can return a NavTarget, which goes back into NavViewModel as a
     * navigation event. Any other result code, or a missing extra, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            445566 -> data?.getParcelableExtra<NavTarget>("NAVIGATION_EVENT_EXTRA")
                ?.let { navViewModel.handleNavigationEvent(it) }
        }
    }

    /**
     * An open drawer is closed first. With a single back stack entry, the root page, the activity
     * finishes instead of popping to an empty container. For example, with 2 entries Back pops to
     * the root, and with 1 it closes the screen.
     */
    override fun onBackPressed() {
        when {
            drawerLayout.isDrawerOpen(drawerLeft) -> drawerLayout.closeDrawer(drawerLeft)
            supportFragmentManager.backStackEntryCount == 1 -> finish()
            else -> super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle must see configuration changes to keep its indicator correct.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must come before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        initCrashReporting()
        // The flag is restored before anything can read it.
        restoreIntentState(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Views are looked up after setContentView, because every later setup step uses these
        // fields.
        bindViews()
        bindFragmentNavigator()
        initHomeIfNeeded(savedInstanceState)

        // Must run before observeAppVersion, which reads structureApiRepository.
        injectOnce()

        // setupDrawer creates drawerToggle before observeToolbarState can deliver a state that
        // uses it.
        setupDrawer()
        setupToolbar()

        observeToolbarState()
        setupInsets()

        observeAppVersion()

        showSendErrorReportsDialogIfNeeded()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see the new one. The intent is handled at once,
        // without waiting for the version policy.
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when {
        // The toggle consumes clicks on the home button to open or close the drawer. Every other
        // item goes to the superclass.
        drawerToggle.onOptionsItemSelected(item) -> true
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the indicator with the drawer state once the restored state has been applied.
        drawerToggle.syncState()
    }

    override fun onResume() {
        super.onResume()
        // Suggestions are refreshed on every resume, not only on creation.
        mainViewModel.refreshSuggestions(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored so restoreIntentState can stop a recreated activity from handling the launch
        // intent again.
        outState.putBoolean("intentHandledInOnCreate", intentHandledInOnCreate)
        super.onSaveInstanceState(outState)
    }

    companion object {

        /**
         * Each starter builds an explicit intent with one extra that handleLaunchIntent matches.
         * FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top receive it through onNewIntent
         * instead of a new activity being created.
         */
        fun startWithPage(
            context: Context,
            pageId: Int,
        ) = context
            .startActivity(
                Intent(context, MainActivity::class.java).apply {
                    // Read back with getStringExtra, so it is stored as a String
                    putExtra("pageid-extra", pageId.toString())
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                },
            )

        /**
         * A null program, or a null videoId, stores a null extra. getSerializableExtra then
         * returns null, so the movie branch is skipped and the intent falls through to the later
         * checks.
         */
        fun startWithMovie(
            context: Context,
            program: VideoItem2?,
        ) = context
            .startActivity(
                Intent(context, MainActivity::class.java).apply {
                    // Read back with getStringExtra, so it is stored as a String
                    putExtra("movieId", program?.videoId?.toString())
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                },
            )

        /**
         * The series branch comes before page and movie in handleLaunchIntent, so this extra wins
         * if others are also present.
         */
        fun startWithSeries(
            context: Context,
            seriesId: String,
        ) = context
            .startActivity(
                Intent(context, MainActivity::class.java).apply {
                    putExtra("seriesId", seriesId)
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                },
            )
    }
}
