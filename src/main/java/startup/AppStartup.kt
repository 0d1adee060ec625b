package startup

import android.os.Build
import android.os.Process
import android.os.SystemClock
import logging.Log2

/** First step of the application's start: logs how long the process took to reach it. */
object AppStartup {
    fun initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log2.info("App process started ${SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()} ms ago")
        }
    }
}
