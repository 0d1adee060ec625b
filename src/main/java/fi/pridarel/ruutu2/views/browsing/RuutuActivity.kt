/*
 * Hosts the main browsing screen: a navigation host fragment with a side drawer and a toolbar,
 * driven by several view models whose flows are collected here and turned into navigation,
 * dialogs, toasts and toolbar changes. onCreate wires things in a fixed order: views are looked up
 * after the layout is set, the Navigator is built from the NavHostFragment, and the drawer toggle
 * is created before any toolbar state can reach it. Flow collectors are started after that.
 * Playback requests from the login activity result and the paywall fragment result both end in
 * browsingViewModel.startPlayback. Incoming intents go to browsingViewModel.handleIntent, and
 * later intents go to the navigator when that returns false.
 */
package fi.pridarel.ruutu2.views.browsing

import account.AccountViewModel
import actions.UiAction
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.mediarouter.app.m_2
import androidx.navigation.fragment.NavHostFragment
import browse.AlertAction
import browse.BrowsingViewModel
import browse.DialogAction
import browse.InfoAction
import browse.NavigationEvent
import browse.ReminderAction
import browse.ShowMoreAction
import browse.ShowSportsFilter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.material.appbar.AppBarLayout
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import config.FeatureFlags
import consent.ConsentViewModel
import dialogs.ShowMoreDialogFragment
import errorreport.SendErrorReportsDialog
import fi.pridarel.ruutu2.R
import fi.pridarel.ruutu2.views.Navigator
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.widgets.HideOnScrollBehavior
import insets.InsetsHelper
import integration.ComposeInitialization
import integration.TokenProvider
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logo.LogoInitializer
import modals.ContentStartDialog
import modals.ModalUtils
import navigation.NavigationViewModel
import paywall.PaywallAction
import sports.SportsFilteringDialog
import timber.log.Timber

class RuutuActivity : BaseActivity(), TokenProvider {

    /**
     * Set to true once the launch intent has been given to browsingViewModel. It is saved under
     * "intentHandledInOnCreate", so after recreation, such as a rotation, onCreate restores true
     * and does not handle the same intent again.
     */
    private var intentHandled = false
    private var backEnabled = false

    /**
     * Lateinit and public. It must be assigned before a ShowModal action reaches handleAction,
     * which reads currentLogo; otherwise that access throws UninitializedPropertyAccessException.
     */
    lateinit var logoInitializer: LogoInitializer

    private lateinit var navigator: Navigator
    /**
     * These views are assigned by bindViews right after setContentView, and navigator is assigned
     * by setupNavigation; reading any of them earlier throws.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerLeft: View
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarLogo: ImageView
    private lateinit var appbarLayout: AppBarLayout
    private lateinit var navHostContainer: FragmentContainerView

    /**
     * All five view models are activity-scoped through viewModels(), so they survive configuration
     * changes. intentHandled lives on the activity, which is why it is saved separately.
     */
    private val navigationViewModel: NavigationViewModel by viewModels()

    private val browsingViewModel: BrowsingViewModel by viewModels()

    private val playbackViewModel: PlaybackViewModel by viewModels()

    private val accountViewModel: AccountViewModel by viewModels()

    private val consentViewModel: ConsentViewModel by viewModels()

    /**
     * A single thread handed to CastContext.getSharedInstance. It is shut down in onDestroy, after
     * which tasks already submitted may still run but new ones are rejected.
     */
    private val castExecutor = Executors.newSingleThreadExecutor()

    /**
     * Created disabled, so back presses pass to other callbacks such as the navigation
     * controller's; drawerListener flips isEnabled. It is added in setupDrawer after
     * setupNavigation has given the dispatcher to the NavController, so whenever it is enabled it
     * is asked before that controller.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun d() {
            if (drawerLayout.D(drawerLeft)) {
                drawerLayout.g(drawerLeft, true)
            }
        }
    }

    private val drawerListener = object : DrawerLayout.DrawerListener {
        // a() enables the back callback and b() disables it, so the callback intercepts back
        // presses only between those two calls.
        override fun a(drawerView: View) {
            backCallback.isEnabled = true
        }

        override fun b(drawerView: View) {
            backCallback.isEnabled = false
        }

        override fun onDrawerStateChanged(newState: Int) = Unit

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit
    }

    /**
     * Registered in a field initializer, which meets the rule that registerForActivityResult must
     * be called before the activity is STARTED. Only result code 30 with a data intent is acted
     * on; any other code, a missing intent, or an extra of another type does nothing.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode == 30) {
                r.data?.also { data ->
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data.getParcelableExtra("start_playback_request", NavigationEvent.StartPlayback::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        data.getParcelableExtra<Parcelable>("start_playback_request") as? NavigationEvent.StartPlayback
                    })?.also {
                        startPlayback(it)
                    }
                }
            }
        }

    override fun onSupportNavigateUp(): Boolean {
        // The navigator gets the first chance, and super's handling runs only when navigateUp
        // returns false.
        return navigator.navigateUp() || super.onSupportNavigateUp()
    }

    override fun isBackEnabled(): Boolean {
        return backEnabled
    }

    override suspend fun getToken(): String {
        return dependencies.session.getToken()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the drawer toggle in step when a configuration change is handled without
        // recreating the activity.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        n1.c_2.b.a(this)
        // Both system bars use the dark style with scrim color 0, which is fully transparent in
        // ARGB, so content draws behind them. enableTopBottomWindowInsets adds the needed padding
        // later. This call runs before super.onCreate.
        enableEdgeToEdge(SystemBarStyle.dark(0), SystemBarStyle.dark(0))
        super.onCreate(savedInstanceState)

        startAppCenter()

        // Must run before the intent check further down, which reads the restored intentHandled.
        restoreState(savedInstanceState)

        // The layout must be set before bindViews; otherwise findViewById finds nothing and
        // assigning the result to the non-null lateinit fields throws.
        setContentView(R.layout.activity_main)
        bindViews()
        bindNavigator()
        setupNavigation()
        setupActionBar()
        // Creates drawerToggle. This must come before setupToolbar, whose collected state calls
        // updateDrawerLock, and before onPostCreate calls syncState.
        setupDrawer(savedInstanceState)
        setupNavigationDrawer()
        setupToolbar()
        enableTopBottomWindowInsets()
        checkApplicationVersion()
        showSendErrorReportsDialogIfNeeded()
        // From here on, collectors that use repeatOnLifecycle(RESUMED) stop while the activity is
        // paused and restart on resume. Those using CREATED keep running until the activity is
        // destroyed.
        observeConsentEvents()
        bindLogOutEvents()
        bindRefreshEvents()
        bindUserInformationChangeEvents()
        bindSettingInitialTimeWhenInAppReviewsEnabled()
        bindInAppReviewRequestCheck()
        bindMartech()
        bindVisualFeedback()

        ComposeInitialization.register(this)
        ComposeInitialization.start(this)

        // The paywall result is routed through handleFragmentResult. FragmentManager delivers a
        // result to this listener only while the activity is at least STARTED.
        supportFragmentManager.setFragmentResultListener("PAYWALL_FRAGMENT_RESULT_KEY", this) { b, r ->
            handleFragmentResult(b, r)
        }

        // Reads a NavigationEvent of any subtype and passes it to the navigator; a missing or
        // mismatched parcelable is ignored.
        supportFragmentManager.setFragmentResultListener("content_start_dialog_result_key", this) { _, r ->
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                r.getParcelable("navigation_result", NavigationEvent::class.java)
            } else {
                @Suppress("DEPRECATION")
                r.getParcelable<Parcelable>("navigation_result") as? NavigationEvent
            })?.also {
                navigator.navigate(it)
            }
        }

        // On a first launch the flag is false, so the launch intent is handed over once; after
        // recreation the restored flag skips it. The return value only decides whether a debug
        // line is logged.
        if (!intentHandled) {
            intentHandled = true
            if (browsingViewModel.handleIntent(intent)) {
                Timber.d("onCreate: Handling intent: $intent")
            }
        }

        // Runs last, after navigator exists, because the cast success listener may use
        // navigator::navigate.
        bindCastSession()
    }

    override fun onDestroy() {
        drawerLayout.O(drawerToggle)
        // Stops the cast thread from outliving the activity.
        castExecutor.shutdown()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come before bindCastSession, which reads the intent property, so the new
        // intent's extras are the ones checked.
        setIntent(intent)

        bindCastSession()

        // Unlike in onCreate, every new intent is offered to browsingViewModel; the navigator
        // receives it through handleNewIntent only when that call returns false.
        if (browsingViewModel.handleIntent(intent)) {
            Timber.d("onNewIntent: Handling intent: $intent")
        } else {
            navigator.handleNewIntent(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle is asked first. If it does not consume the item, the home id goes to
        // the back dispatcher, and any other item falls through to super.
        return if (drawerToggle.onOptionsItemSelected(item)) {
            true
        } else if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.l()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the DrawerLayout's instance state has been restored, so the toggle indicator
        // matches whether the drawer was restored open or closed.
        drawerToggle.syncState()
    }

    override fun onResume() {
        super.onResume()
        playbackViewModel.onActivityResumed(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the flag that restoreState reads back.
        outState.putBoolean("intentHandledInOnCreate", intentHandled)
        super.onSaveInstanceState(outState)
    }

    override fun setTitle(title: CharSequence?) {
        // The activity's own title is cleared and the text is set on the toolbar instead; a null
        // title becomes an empty string.
        super.setTitle(null)
        toolbar.setTitle(title ?: "")
    }

    private fun startAppCenter() {
        // Starts AppCenter with the Crashes module on the application object, early in onCreate
        // and before the layout or any view model collectors.
        AppCenter.start(application, "YOUR_APP_CENTER_SECRET", Crashes::class.java)
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A missing key reads as false, in which case the launch intent would be handled
            // again.
            intentHandled = savedInstanceState.getBoolean("intentHandledInOnCreate")
        }
    }

    private fun bindViews() {
        drawerLeft = findViewById(R.id.drawer_left)
        drawerLayout = findViewById(R.id.drawer_layout)
        toolbar = findViewById(R.id.toolbar)
        toolbarLogo = findViewById(R.id.img_toolbar)
        appbarLayout = findViewById(R.id.appbar_layout)
        navHostContainer = findViewById(R.id.fragment_container)
    }

    private fun setupNavigation() {
        // The cast throws if the container holds anything other than a NavHostFragment, so the
        // layout must declare one there.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        val navController = navHostFragment.navController
        // The start intent is given to the navigator as soon as it is built, separately from the
        // later browsingViewModel.handleIntent call.
        navigator = RuutuNavigator(navController).apply {
            handleStartIntent(intent)
        }
        // Registers the controller's back handling on the dispatcher. Callbacks added later, such
        // as backCallback, are asked before it.
        navController.setOnBackPressedDispatcher(onBackPressedDispatcher)
    }

    private fun setupDrawer(b: Bundle?) {
        drawerLayout.setDrawerElevation(10f)
        drawerLayout.setScrimColor(
            ContextCompat.getColor(
                this,
                R.color.card_background
            )
        )
        // The two string resources are the accessibility descriptions the toggle uses for its open
        // and close actions.
        drawerToggle = object : ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.modify,
            R.string.test
        ) {
        }
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu)
        drawerLayout.a(drawerToggle)
        drawerLayout.a(drawerListener)
        // Added after setupNavigation has run, so this callback is consulted first whenever it is
        // enabled.
        onBackPressedDispatcher.addCallback(backCallback)
    }

    private fun setupToolbar() {
        // Collection restarts on each resume, so the toolbar is updated only while the activity is
        // resumed.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                browsingViewModel.toolbarState.collect { state ->
                    updateToolbar(state)
                }
            }
        }
    }

    private fun enableTopBottomWindowInsets() {
        // Because content draws edge to edge, the toolbar is padded by the top inset and the
        // drawer by both the top and bottom insets. The drawer is looked up by the same id as
        // drawerLeft.
        InsetsHelper.applyInsets(toolbar) { view, insets ->
            view.updatePadding(top = insets.top)
        }
        InsetsHelper.applyInsets(findViewById<View>(R.id.drawer_left)) { view, insets ->
            view.updatePadding(top = insets.top, bottom = insets.bottom)
        }
    }

    private fun handleFragmentResult(requestKey: String, bundle: Bundle) {
        // Playback starts only when SUB_EXISTS is true, and a missing flag reads as false.
        // Example: SUB_EXISTS true with a StartPlayback under PAYWALL_PLAYBACK_REQUEST_KEY calls
        // startPlayback; SUB_EXISTS true with no parcelable does nothing.
        if (requestKey == "PAYWALL_FRAGMENT_RESULT_KEY") {
            if (bundle.getBoolean("SUB_EXISTS")) {
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("PAYWALL_PLAYBACK_REQUEST_KEY", NavigationEvent.StartPlayback::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>("PAYWALL_PLAYBACK_REQUEST_KEY") as? NavigationEvent.StartPlayback
                })?.also {
                    startPlayback(it)
                }
            }
        } else if (requestKey == "content_start_dialog_result_key") {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("navigation_result", NavigationEvent::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("navigation_result") as? NavigationEvent
            })?.also {
                navigator.navigate(it)
            }
        }
    }

    // Only continues for intents without extras or with a target activity.
    private fun bindCastSession() {
        // Example: openSeries puts only seriesId, so the keys lack targetActivity and the method
        // returns. An intent with no extras, or with targetActivity among its keys, goes on to the
        // cast lookup.
        val extras = intent.extras
        if (extras != null) {
            val keys = extras.keySet()
            if (keys != null && !keys.contains("targetActivity")) {
                return
            }
        }
        // The executor is handed to the cast framework. The success listener is added without an
        // executor, so it runs on the main thread.
        CastContext.getSharedInstance(this, castExecutor)
            .addOnSuccessListener { castContext ->
                if (castContext.castState != CastState.CONNECTED) {
                    return@addOnSuccessListener
                }
                castContext.sessionManager.currentCastSession?.remoteMediaClient?.also { remoteMediaClient ->
                    m_2.a(remoteMediaClient, navigator::navigate)
                }
            }
    }

    private fun handleAction(action: UiAction) {
        // Each UiAction subtype maps to one handler. Login starts AuthActivity, and its result
        // comes back through activityResultLauncher.
        when (action) {
            is UiAction.HandleUrl -> handleUrl(action.url)

            is UiAction.ShowModal -> {
                ModalUtils.createWistiaFallback(this, action.data, logoInitializer.currentLogo)
            }

            is UiAction.ShowSnackbar -> showSnackbar(action.data)

            is UiAction.Login -> requestLogin(action.request)

            is UiAction.ShowMessage -> {
                ModalUtils.showToast(this, action.message)
            }

            is UiAction.Paywall -> handleSubscriptionAction(action.action)
        }
    }

    private fun requestLogin(startPlaybackRequest: NavigationEvent.StartPlayback) {
        // The StartPlayback request travels inside the AuthActivity intent. The launcher callback
        // reads a StartPlayback back from the result under start_playback_request when the result
        // code is 30.
        activityResultLauncher.launch(AuthActivity.createIntent(this, startPlaybackRequest))
    }

    private fun handleSubscriptionAction(paywallAction: PaywallAction) {
        // Open always navigates straight to the paywall; Purchase does the same unless
        // showStartDialog is true.
        when (paywallAction) {
            is PaywallAction.Open -> navigator.navigate(NavigationEvent.Paywall(paywallAction))
            is PaywallAction.Purchase -> if (paywallAction.showStartDialog) {
                // The dialog receives two paywall events: the first carries the action unchanged,
                // and the second carries a copy with buySubscription set to true.
                showDialogFragment(
                    NavigationEvent.Paywall(paywallAction),
                    NavigationEvent.Paywall(
                        paywallAction.copy(buySubscription = true)
                    )
                )
            } else {
                navigator.navigate(NavigationEvent.Paywall(paywallAction))
            }
        }
    }

    private fun showDialogFragment(
        startPlaybackRequest: NavigationEvent,
        startPaywallRequest: NavigationEvent
    ) {
        // The dialog is shown with its class's simple name as the tag.
        ContentStartDialog.newInstance(startPlaybackRequest, startPaywallRequest)
            .V(supportFragmentManager, ContentStartDialog::class.simpleName)
    }

    private fun showSendErrorReportsDialogIfNeeded() {
        // When the feature flag is off, nothing is collected and the dialog never appears.
        if (!FeatureFlags.isErrorReportingEnabled()) {
            return
        }
        lifecycleScope.launch {
            // Only the first value is taken, and the coroutine is launched once without
            // repeatOnLifecycle, so the check runs at most once per onCreate. If that first value
            // is false, nothing is shown.
            if (accountViewModel.showSendErrorReportsDialog.first()) {
                SendErrorReportsDialog.create(
                    ModalUtils.dialogContext(this@RuutuActivity),
                    dependencies.errorReporter,
                    accountViewModel.errorReportSettings
                ).show()
                // Reported as soon as show() returns, not after the user answers.
                accountViewModel.onSendErrorReportsDialogShown()
            }
        }
    }

    private fun showErrorDialog(message: String, closeOnDismiss: Boolean) {
        // The positive button opens the store page, and the negative button has no listener of its
        // own. When closeOnDismiss is true, the lambda given to g finishes the activity;
        // checkApplicationVersion sets this flag from alert.closeApp.
        AlertDialog.Builder(ModalUtils.dialogContext(this))
            .f(message)
            .setNegativeButton(
                R.string.no_thanks,
                null
            )
            .setPositiveButton(R.string.update) { _, _ ->
                openPlayStore()
            }
            .g { _ ->
                if (closeOnDismiss) {
                    finish()
                }
            }
            .l()
    }

    private fun handleUrl(url: String) {
        browsingViewModel.handleUrl(url)
    }

    private fun openPlayStore() {
        val appPackageName = packageName
        try {
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "Google Play not found")
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    private fun checkApplicationVersion() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each alert opens its own dialog, and alerts are collected only while RESUMED.
                playbackViewModel.applicationVersionAlerts.collect { alert ->
                    showErrorDialog(alert.message, alert.closeApp)
                }
            }
        }
    }

    private fun observeConsentEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                consentViewModel.consentEvents.collect { event ->
                    consentViewModel.handleConsentEvent(this@RuutuActivity, event)
                }
            }
        }
    }

    private fun startPlayback(startPlaybackRequest: NavigationEvent.StartPlayback) {
        // The single path for playback requests coming from the login result and the paywall
        // result.
        browsingViewModel.startPlayback(startPlaybackRequest)
    }

    private fun bindInAppReviewRequestCheck() {
        lifecycleScope.launch {
            // CREATED collectors run from creation until destruction, including while the activity
            // is stopped.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Every emission triggers one review launch, and the emitted value itself is
                // ignored.
                navigationViewModel.inAppReviewRequests.collect {
                    navigationViewModel.launchInAppReview(this@RuutuActivity)
                }
            }
        }
    }

    private fun bindRefreshEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Every refresh event calls browsingViewModel.refresh, ignoring its value.
                // startRefreshing below is called once per onCreate.
                playbackViewModel.refreshEvents.collect {
                    browsingViewModel.refresh()
                }
            }
        }

        playbackViewModel.startRefreshing()
    }

    private fun bindSettingInitialTimeWhenInAppReviewsEnabled() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Sets the initial review time on every true emission, so a repeated true sets it
                // again.
                navigationViewModel.inAppReviewsEnabled.collect { enabled ->
                    if (enabled) {
                        navigationViewModel.setInitialReviewTime()
                    }
                }
            }
        }
    }

    private fun bindUserInformationChangeEvents() {
        lifecycleScope.launch {
            // flowWithLifecycle keeps the upstream collected while the activity is at least
            // CREATED. The empty collector discards each value, so any effect comes from the flow
            // itself.
            accountViewModel.userInformationChanges.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                .collect { }
        }
    }

    private fun bindVisualFeedback() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Collecting at CREATED means these toasts can also appear while the activity is
                // stopped.
                playbackViewModel.visualFeedback.collect { message ->
                    ModalUtils.showToast(this@RuutuActivity, message)
                }
            }
        }
    }

    private fun bindLogOutEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each log-out event notifies browsingViewModel, and the event value is ignored.
                accountViewModel.logOutEvents.collect {
                    browsingViewModel.onLoggedOut()
                }
            }
        }
    }

    private fun bindMartech() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Martech actions are tracked only while RESUMED, because collection stops
                // whenever the activity is paused.
                navigationViewModel.martechActionEvents.collect { action ->
                    playbackViewModel.trackMartechAction(this@RuutuActivity, action)
                }
            }
        }
    }

    private fun handleDialogAction(action: DialogAction) {
        when (action) {
            // ShowSportsFilter is matched by equality, while the other branches match by type. Any
            // DialogAction that matches none of them falls to the else branch and is ignored.
            ShowSportsFilter -> {
                SportsFilteringDialog().V(supportFragmentManager, "SportsFilteringDialog")
            }

            is ReminderAction -> {
                val title = action.title
                // The callback runs only on confirmation and passes the whole action back to
                // browsingViewModel.
                ModalUtils.showReminderDialog(this, action.premiereDate, title, action.contentId) {
                    browsingViewModel.onReminderConfirmed(action)
                }
            }

            is AlertAction -> {
                ModalUtils.showAlert(this, action.message)
            }

            is ShowMoreAction -> {
                ShowMoreDialogFragment.newInstance(
                    action.title,
                    action.text
                ).V(supportFragmentManager, "ShowMoreDialogFragment")
            }

            is InfoAction -> {
                val title = action.title
                // The action builds its own message from this activity at the moment the dialog is
                // shown.
                ModalUtils.showInfo(this, action.getMessage(this), title)
            }

            else -> Unit
        }
    }

    private fun updateToolbar(state: BrowsingViewModel.ToolbarState) {
        // The logo wins over any title, then a non-blank title, otherwise neither is shown.
        // Example: showLogo true with title "Sports" shows only the logo; showLogo false with a
        // title of "  " or null hides the logo and sets an empty title.
        if (state.showLogo) {
            toolbarLogo.visibility = View.VISIBLE
            toolbar.setTitle("")
        } else if (state.title?.isNotBlank() == true) {
            toolbarLogo.visibility = View.GONE
            toolbar.setTitle(state.title)
        } else {
            toolbarLogo.visibility = View.GONE
            toolbar.setTitle("")
        }

        // Both calls run for every state, whichever branch was taken above.
        updateAppBar(state.solidBackground)

        updateDrawerLock(state.drawerLocked)
    }

    private fun updateAppBar(shouldDeactivateScrollingBehavior: Boolean) {
        // A solid background uses card_background; otherwise the app bar is transparent.
        appbarLayout.setBackgroundColor(
            getColor(
                if (shouldDeactivateScrollingBehavior) R.color.card_background else android.R.color.transparent
            )
        )
        // Every state update re-expands the bar with animation and, when its behavior is a
        // HideOnScrollBehavior, asks it to show the bar, so a bar hidden by scrolling comes back.
        // The cast requires the app bar to sit in a CoordinatorLayout, and the safe cast skips any
        // other behavior type.
        appbarLayout.setExpanded(true, true)
        ((appbarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as? HideOnScrollBehavior)
            ?.show(appbarLayout)
    }

    private fun updateDrawerLock(shouldDeactivateDrawerLock: Boolean) {
        drawerToggle.j(!shouldDeactivateDrawerLock)
        // A locked state keeps the drawer closed so the user cannot swipe it open; otherwise it is
        // unlocked. The negated flag goes to j, so both settings change together.
        drawerLayout.setDrawerLockMode(if (shouldDeactivateDrawerLock) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun bindNavigator() {
        // Both collectors run in lifecycleScope without repeatOnLifecycle, so dialog and UI
        // actions are handled from creation until destruction, even while the activity is stopped.
        // Each flow has its own child coroutine, so a suspended collection on one does not hold up
        // the other.
        lifecycleScope.launch {
            launch {
                browsingViewModel.dialogActions.collect { action ->
                    handleDialogAction(action)
                }
            }
            launch {
                navigationViewModel.uiActions.collect { action ->
                    handleAction(action)
                }
            }
        }
    }

    companion object {
        fun openSeries(context: Context, seriesId: String) {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward in its task
            // instead of stacking a new one. The only extra is seriesId, so bindCastSession
            // returns early for this intent.
            val intent = Intent(context, RuutuActivity::class.java)
            intent.putExtra("seriesId", seriesId)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent)
        }

        fun openSinglePage(context: Context, pageId: String) {
            val intent = Intent(context, RuutuActivity::class.java)
            intent.putExtra("singlePageId", pageId)
            // FLAG_ACTIVITY_NEW_TASK allows this to be called from a context that is not an
            // activity. As with openSeries, the lone singlePageId extra makes bindCastSession skip
            // the cast lookup.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
