/*
 * Builds the profile menu screen as a Compose view inside a fragment, connecting each row to login
 * or logout, in-app navigation, external links and other activities. Screen state comes from
 * ProfileMenuViewModel's RxJava streams, which are collected as Compose state. Jumps between
 * in-app sections go through the activity-scoped NavViewModel. Other entries start activities, and
 * notifications go through a result launcher registered in onCreate so that a series returned from
 * that screen can be opened. The toolbar menu is attached in onCreateView for the lifetime of the
 * view, and its item clicks are handled in onMenuItemSelected.
 */
package fi.pridarel.ruutu2.views.profilemenu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.analytics.ActivityListener
import app.browsing.ProfileScreen
import app.browsing.resolveThemeColor
import app.consent.Hashing.openUrl
import com.thirdpresence.ruutu.R
import dagger.hilt.android.AndroidEntryPoint
import fi.pridarel.core.cmp.CmpViewModel
import fi.pridarel.ruutu2.ui.components.ActionText
import fi.pridarel.ruutu2.ui.components.DescriptionRow
import fi.pridarel.ruutu2.ui.components.HeaderText
import fi.pridarel.ruutu2.ui.components.IconRow
import fi.pridarel.ruutu2.ui.components.LinkColumn
import fi.pridarel.ruutu2.ui.theme.AppTheme
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterActivity
import fi.pridarel.ruutu2.views.profilemenu.advancedsettings.AdvancedSettingsActivity
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsActivity
import javax.inject.Inject

/**
 * Acts as its own MenuProvider, so the same object supplies the toolbar menu in onCreateMenu and
 * handles its clicks in onMenuItemSelected.
 */
@AndroidEntryPoint
class ProfileMenuFragment : HiltProfileMenuFragment(), MenuProvider {

    /**
     * Scoped to this fragment, so its state is dropped when the fragment is destroyed.
     */
    private val profileMenuViewModel by viewModels<ProfileMenuViewModel>()
    /**
     * Activity-scoped, so navigation requests reach the model shared with the host activity and
     * the other fragments in it.
     */
    private val navViewModel by activityViewModels<NavViewModel>()
    private val cmpViewModel by activityViewModels<CmpViewModel>()

    /**
     * Assigned only in onCreate, so any launch before onCreate has run would throw
     * UninitializedPropertyAccessException; openNotifications is reached only from the composed
     * UI, which is built later.
     */
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    /**
     * Filled by Hilt injection and used once per onCreate to report the profile screen.
     */
    @Inject
    lateinit var screenTracker: ActivityListener

    /**
     * Goes through startForResult rather than startActivity so that the notifications screen's
     * result reaches handleResult.
     */
    private fun openNotifications() {
        startForResult.launch(
            Intent(requireContext(), NotificationsCenterActivity::class.java)
        )
    }

    /**
     * Looks up the URL from a string resource and hands it to openUrl together with the context.
     */
    private fun openPrivacyPolicy() {
        openUrl(requireContext(), getString(R.string.privacy_policy_url))
    }

    /**
     * Passes the activity rather than the plain context; like requireContext, this throws
     * IllegalStateException if the fragment is detached.
     */
    private fun openTermsOfService() {
        openUrl(requireActivity(), getString(R.string.terms_of_service_url))
    }

    private fun openTermsOfOrder() {
        openUrl(requireContext(), getString(R.string.terms_of_order_url))
    }

    /**
     * Shared by the header action and the bottom row whenever the user is logged out.
     */
    private fun openLogin() {
        AuthActivity.start(requireActivity())
    }

    /**
     * Tying the provider to viewLifecycleOwner removes it when the view is destroyed, so
     * recreating the view does not add the menu a second time.
     */
    private fun addMenu() {
        requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    /**
     * A plain start with no result; the same holds for openSubscriptions and openAdvancedSettings.
     */
    private fun openCodeLogin() {
        startActivity(Intent(requireContext(), CodeLoginSubmitActivity::class.java))
    }

    private fun openSubscriptions() {
        startActivity(Intent(requireContext(), SubscriptionsActivity::class.java))
    }

    /**
     * Only asks the shared consent model to load; this fragment starts nothing itself here.
     */
    private fun openPrivacyManager() {
        cmpViewModel.loadPrivacyManager()
    }

    /**
     * The rows switch their labels only once isUserLoggedIn emits a new value.
     */
    private fun logOut() {
        profileMenuViewModel.logOut()
    }

    private fun openAdvancedSettings() {
        startActivity(Intent(requireContext(), AdvancedSettingsActivity::class.java))
    }

    /**
     * Every other result code, including a cancelled result, is ignored.
     */
    private fun handleResult(result: ActivityResult) {
        // The notifications center returns this code together with a series to open
        if (result.resultCode == 789) {
            // seriesId is null when the result has no data or no such extra, and it is still
            // passed on as null.
            val seriesId = result.data?.getStringExtra("SERIES_ID_KEY")
            navViewModel.navigateToSeriesOrDefault(seriesId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // registerForActivityResult has to be called before the fragment reaches the created
        // state, so it cannot wait until a click happens.
        startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handleResult(result)
        }
        // Runs on every onCreate, including recreation after a configuration change, so the screen
        // is reported each time.
        screenTracker.onActivityReady(requireActivity(), ProfileScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        addMenu()
        // Returns a ComposeView instead of inflating a layout, so all of the content is defined in
        // setContent.
        return ComposeView(requireContext()).also { view ->
            view.setBackgroundColor(requireContext().resolveThemeColor(R.attr.ruutu_background_color))
            view.fitsSystemWindows = true
            view.setContent {
                // Each stream starts from the given initial value until it emits, and remember
                // without keys keeps the first State object across recompositions. For example,
                // isUserLoggedIn reads false at first, so the logged-out texts show until the
                // first emission.
                val isUserLoggedIn by profileMenuViewModel.isUserLoggedIn.subscribeAsState(false).let { remember { it } }
                val email by profileMenuViewModel.email.subscribeAsState("").let { remember { it } }
                val appVersionText by profileMenuViewModel.buildVersion.subscribeAsState("").let { remember { it } }
                // A null start means the notifications row gets no indicator text until the badge
                // stream emits.
                val notificationsIndicatorText by profileMenuViewModel.notificationBadge.subscribeAsState(null).let { remember { it } }

                AppTheme {
                    Scaffold {
                        Column (modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxSize()
                        ) {
                            Column (
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Its weight of 6 against the footer's 1 splits the height 6:1;
                                // for example, 700 px gives 600 px here and 100 px to the links.
                                // Content taller than its share scrolls.
                                Column (
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(6f)
                                        .verticalScroll(rememberScrollState()),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // The header switches between the logged-in and the
                                    // not-logged-in text.
                                    HeaderText(
                                        when(isUserLoggedIn) {
                                            true -> getString(R.string.profile_menu_logged_in_with_account_text)
                                            else -> getString(R.string.profile_menu_not_logged_in_text)
                                        }
                                    )

                                    // When logged in, the action shows the email; otherwise it
                                    // shows the log-in prompt.
                                    ActionText(
                                        text = when(isUserLoggedIn) {
                                            true -> email
                                            else -> getString(R.string.profile_menu_log_in_text)
                                        }
                                    ) {
                                        when(isUserLoggedIn) {
                                            // Tapping the email while logged in deliberately does
                                            // nothing.
                                            true -> {}
                                            else -> openLogin()
                                        }
                                    }

                                    // Passes the login state as darkModeOn, as the other
                                    // navigation rows do; the targeting row and the log-in/log-out
                                    // row always pass true.
                                    IconRow(
                                        title = getString(R.string.profile_menu_continue_watching_text),
                                        onClick = { navViewModel.navigateToContinueWatching() },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        darkModeOn = isUserLoggedIn
                                    )

                                    IconRow(
                                        title = getString(R.string.profile_menu_my_list_text),
                                        onClick = { navViewModel.navigateToFavorites() },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        darkModeOn = isUserLoggedIn
                                    )

                                    // Opens code login whatever the login state is.
                                    IconRow(
                                        title = getString(R.string.profile_menu_log_in_to_device_text),
                                        onClick = { openCodeLogin() },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        darkModeOn = isUserLoggedIn
                                    )

                                    Spacer(modifier = Modifier.height(34.dp))

                                    // The only row that uses the outward-arrow description,
                                    // because it opens the privacy manager instead of a screen in
                                    // this app.
                                    IconRow(
                                        title = getString(R.string.profile_menu_targeting_text),
                                        onClick = { openPrivacyManager() },
                                        iconDescription = getString(R.string.arrow_outward_icon_description),
                                        darkModeOn = true
                                    )

                                    // The only row that shows an indicator, taken from the
                                    // notification badge stream.
                                    IconRow(
                                        title = getString(R.string.profile_menu_notifications_text),
                                        onClick = { openNotifications() },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        indicatorText = notificationsIndicatorText,
                                        darkModeOn = isUserLoggedIn
                                    )

                                    IconRow(
                                        title = getString(R.string.profile_menu_subscriptions_text),
                                        onClick = { openSubscriptions() },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        darkModeOn = isUserLoggedIn
                                    )

                                    Spacer(modifier = Modifier.height(34.dp))

                                    // Both the title and the action flip on isUserLoggedIn, so
                                    // this row logs out when logged in and opens login otherwise.
                                    IconRow(
                                        title = when(isUserLoggedIn) {
                                            true -> getString(R.string.profile_menu_log_out_text)
                                            false -> getString(R.string.profile_menu_log_in_text)
                                        },
                                        onClick = {
                                            when(isUserLoggedIn) {
                                                true -> logOut()
                                                else ->  openLogin()
                                            }
                                        },
                                        iconDescription = getString(R.string.arrow_right_icon_description),
                                        darkModeOn = true
                                    )
                                }

                                Column (
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Each link text is paired with a handler that opens its
                                    // matching URL resource.
                                    LinkColumn(
                                        termsOfServiceLinkText = getString(R.string.profile_menu_terms_of_service_text),
                                        onClickedTermsOfService = { openTermsOfService() },
                                        termsOfOrderLinkText = getString(R.string.profile_menu_terms_of_order_text),
                                        onClickedTermsOfOrder = { openTermsOfOrder() },
                                        privacyPolicyLinkText = getString(R.string.profile_menu_privacy_policy_text),
                                        onClickedPrivacyPolicy = { openPrivacyPolicy() }
                                    )

                                    // Formats the version into the string resource; it is empty
                                    // until buildVersion emits.
                                    DescriptionRow(
                                        description = getString(R.string.profile_menu_app_version_text, appVersionText)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning false for unknown items lets other menu providers or the activity handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        android.R.id.home -> {
            // The toolbar's up button is treated as a back press.
            requireActivity().onBackPressed()
            true
        }
        R.id.settings -> {
            openAdvancedSettings()
            true
        }
        else -> false
    }

    /**
     * Inflates the menu whose items onMenuItemSelected handles.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_profile, menu)
    }
}
