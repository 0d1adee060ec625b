/*
 * Implements the seven activity lifecycle callbacks as empty bodies, so a subclass can override
 * only the events it needs and inherit no-op handlers for the rest.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ActivityCallbacksAdapter: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
