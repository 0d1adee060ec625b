/*
 * Builds the settings screen. onCreate creates the view model from stateStore, sets the layout and
 * installs the toolbar. onStart then wires each row: links, the license list, the system app page,
 * the consent dialog and login. It also subscribes to the version, video-compatibility and session
 * streams, handing each subscription to addDisposable or addSubscription. settingsViewModel must
 * therefore exist before onStart runs, which the onCreate-then-onStart order ensures.
 */
package fi.pridarel.ruutu2.views.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import links.IntentUtils
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivity
import logging.ErrorLog
import io.reactivex.android.schedulers.AndroidSchedulers
import cmp.CmpDialog
import cmp.CmpRepository
import app.analytics.Analytics as AnalyticsHelper
import com.thirdpresence.ruutu.R

class SettingsActivity : BaseSettingsActivity() {

    private lateinit var settingsViewModel: SettingsViewModel
    /**
     * This field is public and lateinit, so it must be assigned from outside before the privacy
     * targeting row is tapped. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var cmpRepository: CmpRepository

    /**
     * The store is built during construction, before onCreate, with this activity passed in.
     * onCreate then hands it to the view model.
     */
    private val stateStore = SettingsStateStore(this)

    private fun setupPrivacyTargeting() {
        val privacyTargetingWrapper: LinearLayout = findViewById(R.id.settings_privacy_targeting_wrapper)
        val loadingIndicator: View = findViewById(R.id.loading_indicator)

        // Each tap shows the indicator and starts a new config fetch. A second tap before the
        // first finishes starts another fetch.
        privacyTargetingWrapper.setOnClickListener {
            loadingIndicator.visibility = View.VISIBLE

            addDisposable(cmpRepository.fetchConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cmpConfig ->
                    val cmpDialog = CmpDialog.create(
                        this,
                        cmpConfig,
                        getAppComponent()
                    ) { loadingIndicator.visibility = View.GONE }
                    cmpDialog.show()
                }, { error ->
                    loadingIndicator.visibility = View.GONE
                    // On failure the indicator is hidden and no dialog is shown.
                    ErrorLog.logError("failed to open gdpr view", error)
                }))
        }
    }

    private fun setupOrderTermsLink() {
        val orderTermsLink = findViewById<TextView>(R.id.settings_order_terms_text)
        // Without this movement method, links inside the text would render but not respond to
        // taps.
        orderTermsLink.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupTermsOfService() {
        val termsOfServiceWrapper = findViewById<LinearLayout>(
            R.id.settings_terms_of_service_wrapper
        )
        termsOfServiceWrapper.setOnClickListener {
            IntentUtils.openUrl(this, this.getString(R.string.terms_of_service_url))
        }
    }

    private fun bindAuthenticationInfo() {
        val authenticationInformationContainer = findViewById<ConstraintLayout>(
            R.id.authentication_information_container
        )
        val loggedIntoUserText = findViewById<TextView>(R.id.logged_into_user)

        // The logged-in flag and the email come from two separate streams. Each stream updates
        // only its own view.
        addSubscription(getAppComponent()
            .session
            .observeLoggedIn()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userIsLoggedIn ->
                authenticationInformationContainer.visibility = if (userIsLoggedIn) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }, { error ->
                authenticationInformationContainer.visibility = View.GONE
                ErrorLog.logMessage("Failed to bind user details in settings")
            })
        )

        addSubscription(getAppComponent()
            .session
            .observeUserEmail()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ email ->
                loggedIntoUserText.text = email
            }, { error ->
               loggedIntoUserText.text = ""
                ErrorLog.logMessage("Failed to set user email in settings")
            })
        )
    }

    private fun bindVersionText() {
        val versionTextView = findViewById<TextView>(R.id.settings_version)
        addDisposable(settingsViewModel.getVersion()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { version -> versionTextView.text = version }
        )
    }

    private fun setupVideoCompatibilitySwitch() {
        val videoCompatibilitySwitch = findViewById<SwitchMaterial>(R.id.video_compatibility_switch)
        // This is a local flag captured by both lambdas below. It exists per call, so each onStart
        // creates a fresh guard for the newly set listener.
        var settingFromStore = false
        videoCompatibilitySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (settingFromStore) {
                return@setOnCheckedChangeListener
            }
            // Turning the switch on only opens the confirmation dialog, and the value is saved by
            // the dialog's buttons. Turning it off saves at once.
            if (isChecked) {
                showVideoCompatibilityDialog()
            } else {
                settingsViewModel.setVideoCompatibility(isChecked)
            }
        }

        // The stored value is pushed back into the switch. A change of isChecked made here is
        // ignored by the listener above.
        addDisposable(settingsViewModel.getVideoCompatibility()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { useCompatibilityMode ->
                settingFromStore = true
                videoCompatibilitySwitch.isChecked = useCompatibilityMode
                // Resetting the flag lets the user's later taps reach the listener again.
                settingFromStore = false
            }
        )
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.my_action_bar)
        setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.settings))
    }

    private fun showVideoCompatibilityDialog() {
        // OK saves true and Cancel saves false. Cancelling by back press or outside touch saves
        // nothing and only calls dismissVideoCompatibilityPrompt.
        val dialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.RuutuStyle_TitledAlertDialog))
            .setTitle(R.string.settings_video_compatibility_header)
            .setMessage(R.string.settings_video_compatibility_message)
            .setPositiveButton(R.string.ok) { _, _ ->
                settingsViewModel.setVideoCompatibility(true)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                settingsViewModel.setVideoCompatibility(false)
            }
            .setOnCancelListener {
                settingsViewModel.dismissVideoCompatibilityPrompt()
            }
            .create()
        dialog.show()
    }

    private fun openOpenSourceLicenses() {
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.settings_opensource_licenses_header))
        startActivity(Intent(this, OssLicensesMenuActivity::class.java))
    }

    private fun setupOpenSource() {
        val openSourceContainer = findViewById<LinearLayout>(
            R.id.opensource_container
        )
        openSourceContainer.setOnClickListener {
            openOpenSourceLicenses()
        }
    }

    private fun setupAndroidSettings() {
        val androidSettingsContainer = findViewById<LinearLayout>(
            R.id.android_settings_container
        )
        androidSettingsContainer.setOnClickListener {
            // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:<name>" URI, which here opens
            // the system details page for this app.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName())
            )
            startActivity(intent)
        }
    }

    private fun setupPrivacyPolicy() {
        val privacyPolicyWrapper = findViewById<LinearLayout>(R.id.settings_privacy_policy_wrapper)
        privacyPolicyWrapper.setOnClickListener {
            IntentUtils.openUrl(this, this.getString(R.string.privacy_policy_url))
        }
    }

    private fun setupLoginText() {
        val loginText = findViewById<TextView>(R.id.settings_tv_login_text)
        loginText.setOnClickListener {
            // Login state is read at the moment of the click, not from the session stream. A
            // logged-in user goes to CodeLoginSubmitActivity, and anyone else goes to
            // AuthActivity.
            if (getAppComponent().session.isLoggedIn()) {
                startActivity(Intent(this, CodeLoginSubmitActivity::class.java))
            } else {
                AuthActivity.start(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created before the layout and before onStart, where every binding
        // reads it.
        settingsViewModel = SettingsViewModel(stateStore)

        setContentView(R.layout.activity_settings)

        setupToolbar()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in setupToolbar arrives as android.R.id.home. It closes this
        // activity instead of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsHelper.trackScreen(this, "Asetukset", "Asetukset")
    }

    override fun onStart() {
        super.onStart()

        // onStart runs every time the activity becomes visible, so these calls repeat. Click
        // listeners are replaced, but a new set of stream subscriptions is added each time.
        bindVersionText()
        setupVideoCompatibilitySwitch()
        setupPrivacyPolicy()
        setupTermsOfService()
        setupOrderTermsLink()
        setupOpenSource()
        setupAndroidSettings()
        setupPrivacyTargeting()
        bindAuthenticationInfo()
        setupLoginText()
    }
}
