/*
 * TV sign-in screen that hosts the code-login and login fragments and closes itself once the user
 * is logged in. An optional video item is read from saved state and then from the launch intent,
 * kept through configuration changes, and handed back in the result intent. Force-login
 * configuration flows from AuthActivity into a BehaviorSubject, which fragments read as
 * LoginPresentation values through observeLoginPresentations. Fragment back-stack changes are
 * mirrored in navigationState. The result code is 30 after login, or 10 when the user backs out.
 */
package fi.pridarel.ruutu2.tvviews.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.thirdpresence.ruutu.R
import mediaapi.AuthorizedRepository as GatlingApiRepository
import fi.pridarel.ruutu2.views.auth.AuthActivity
import logging.ErrorLog
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import la.CodeLoginFragment
import ma.LoginFragment
import config.ConfigStore
import app.video.Programme as PlayableItem
import y6.LoginPresentation as ForceLoginComponent
import v6.Tracking
import authrepo.AuthRepository as AuthenticationRepository
import entrypoint.EntryPointAccessor
import fi.pridarel.ruutu2.RuutuApplication
import y6.LoginPresentation
import z6.LoginScreen
import z6.LoginView
import z6.NavigationState
import authrepo.AuthRepository

class TvAuthActivity : AuthBaseActivity(), LoginView {
    private val navigationState = NavigationState()

    lateinit var gatlingApiRepository: GatlingApiRepository
    lateinit var authenticationRepository: AuthenticationRepository
    lateinit var pridarelEnv: ConfigStore

    private var videoItem: PlayableItem? = null
    /**
     * A BehaviorSubject replays its latest force-login value, so a fragment that subscribes after
     * the configuration has loaded still receives it.
     */
    private val forceLoginSubject = BehaviorSubject.create<ForceLoginComponent>()

    private fun subscribeToEvents() {
        // Only navigation events whose destination AuthActivity treats as an auth destination get
        // logged.
        addDisposable(navigationState.events().asObservable()
                .filter { AuthActivity.isAuthDestination(it.destination()) }
                .subscribe { ErrorLog.log("${it.destination()} ${it.message()}") })
    }

    fun setLoginTitle(title: String) {
        findViewById<TextView>(R.id.login_title).text = title
    }

    fun showCodeLogin() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_controller, CodeLoginFragment.newInstance(), LoginScreen.CODE_LOGIN.tag())
                .addToBackStack(LoginScreen.CODE_LOGIN.tag())
                .commit()
    }

    fun showLogin() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_controller, LoginFragment.newInstance(), LoginScreen.LOGIN.tag())
                .addToBackStack(LoginScreen.LOGIN.tag())
                .commit()
    }

    override fun getGatlingApi(): GatlingApiRepository {
        return gatlingApiRepository
    }

    override fun observeLoginPresentations(): Observable<LoginPresentation> {
        // Each force-login value is rebuilt as a LoginPresentation from its text, showSkipLogin
        // and title.
        return forceLoginSubject.map { forceLogin -> LoginPresentation(forceLogin.text, forceLogin.showSkipLogin, forceLogin.title) }
    }

    override fun getAuthRepository(): AuthRepository {
        return authenticationRepository
    }

    override fun getNavigationState(): NavigationState {
        return navigationState
    }

    override fun onBackPressed() {
        // The first code-login screen is itself one back-stack entry. When it is the only entry
        // left, back closes the activity instead of leaving the container empty. Each fragment pop
        // is matched by a navigationState pop so the two stay in step.
        if (supportFragmentManager.backStackEntryCount > 1) {
            navigationState.popNavigation()
            supportFragmentManager.popBackStack()
        } else {
            // Result 10 tells the caller that the user left without logging in.
            setResult(10)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gatlingApiRepository = RuutuApplication.getEnv().gatlingApiRepository
        authenticationRepository = EntryPointAccessor.get(this, CodeLoginFragment.Dependencies::class.java).authRepository()
        pridarelEnv = ConfigStore(applicationContext)

        // Saved state is read before the intent. If both hold a video item, the intent's copy
        // wins.
        savedInstanceState?.also { bundle ->
            navigationState.restoreState(bundle)
            if (bundle.containsKey("fi.pridarel.ruutu.video_item_extra")) {
                videoItem = bundle.get("fi.pridarel.ruutu.video_item_extra") as PlayableItem
            }
        }

        intent?.extras?.also {
            if (it.containsKey("fi.pridarel.ruutu.video_item_extra")) {
                videoItem = intent.extras!!.get("fi.pridarel.ruutu.video_item_extra") as PlayableItem
            }
        }

        Tracking.onAuthScreenCreated()
        // If the login texts fail to load, the error is only logged and the subject never gets a
        // value.
        addAuthDisposable(AuthActivity.forceLoginEvents()
                .subscribe({ login -> forceLoginSubject.onNext(login) },
                        { throwable -> ErrorLog.logError("Failed to load login texts configuration", throwable) }))
        showCodeLogin()
        setContentView(R.layout.activity_login_tv)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the navigation state and the video item into the bundle that onCreate restores
        // from.
        outState.putAll(navigationState.saveState())
        videoItem?.also { outState.putSerializable("fi.pridarel.ruutu.video_item_extra", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        subscribeToEvents()
        addDisposable(pridarelEnv.loggedInState()
                .toObservable()
                .filter { it }
                .subscribe({
                    val intent = Intent()
                    intent.putExtra("fi.pridarel.ruutu.video_item_extra", videoItem)
                    setResult(30, intent)
                    finish()
                }, {
                    ErrorLog.log("Exception while closing TVAuthActivity")
                    val intent = Intent()
                    intent.putExtra("fi.pridarel.ruutu.video_item_extra", videoItem)
                    setResult(30, intent)
                    finish()
                }))
    }

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, TvAuthActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // With CLEAR_TOP, an instance already in the task has the activities above it cleared.
            // The result comes back to the caller under request code 10.
            activity.startActivityForResult(intent, 10)
        }
    }
}
