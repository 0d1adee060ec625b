/*
 * Stores the current time as the first-launch timestamp, but only while ReviewPrompter still
 * reports 0L, so later launches keep the first value.
 */
package startup

import android.content.Context
import review.ReviewPrompter

class FirstLaunchRecorder {
    fun recordFirstLaunch(context: Context) {
        val applicationContext = context.applicationContext
        val prompter = ReviewPrompter(applicationContext)
        if (prompter.getAppFirstLaunched() == 0L) {
            prompter.setAppFirstLaunched(System.currentTimeMillis())
        }
    }
}
