/*
 * Builds a TV login screen in code: a large text for an activation code and a button that asks the
 * host TvAuthActivity to show the e-mail login. Once the view exists, a coroutine tied to the
 * view's lifecycle requests a code, shows it, then polls at the server-given interval until an
 * answer with status 200, whose body goes to the auth repository to sign in. Any failure is logged
 * and ends the attempt.
 */
package la

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.auth2.ActivationApi
import authrepo.AuthRepository
import com.thirdpresence.ruutu.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import entrypoint.EntryPointAccessor
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import logging.ErrorLog

/** TV code login: shows a code to enter on a phone, then signs the TV in once the phone has activated it; its button opens the login form instead. */
class CodeLoginFragment : Fragment() {

    /**
     * Hilt entry point: the fragment's dependencies are fetched through EntryPointAccessor when
     * the view is created, not injected into fields.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun activationApi(): ActivationApi
        fun authRepository(): AuthRepository
    }

    companion object {
        @JvmStatic
        fun newInstance() = CodeLoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Child 0: onViewCreated finds the code text by this index, so it must stay first.
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 48f
            })
            addView(Button(context).apply {
                setText(R.string.tv_login_with_email)
                isFocusable = true
                // Does nothing when the host is not a TvAuthActivity.
                setOnClickListener { (activity as? TvAuthActivity)?.showLogin() }
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dependencies = EntryPointAccessor.get(requireContext(), Dependencies::class.java)
        val api = dependencies.activationApi()
        // The view lifecycle's scope cancels this loop when the view is destroyed, so polling
        // stops on leaving the screen.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val code = api.requestCode().subscribeOn(Schedulers.io()).await()
                ((view as ViewGroup).getChildAt(0) as TextView).text = code.code
                while (true) {
                    // interval is in seconds: 5 waits 5000 ms before each poll, the first one
                    // included.
                    delay(code.interval * 1000L)
                    val response = api.pollCode(code.code).subscribeOn(Schedulers.io()).await()
                    // Any other status keeps polling with the same code.
                    if (response.code() == 200) {
                        // The body is taken as non-null on a 200; the login call runs on the IO
                        // dispatcher, off the main thread.
                        withContext(Dispatchers.IO) { dependencies.authRepository().loginActivated(Single.just(response.body()!!)) }
                        break
                    }
                }
            } catch (e: Exception) {
                // A failed request or poll ends the attempt; no new code is requested.
                ErrorLog.logError("TV code login failed", e)
            }
        }
    }
}
