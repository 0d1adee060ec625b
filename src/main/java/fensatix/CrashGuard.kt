/*
 * enable must be called first, because until then guard ignores every failure. After that, guard
 * marks the object and reports the throwable when SDK logging is on. It then hands the throwable
 * to rethrowOnMain, which posts a throwing task to the main looper only when isReportingEnabled
 * returns true.
 */
package fensatix

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.WeakHashMap
import reporting.CrashReport
import reporting.ErrorAnalyzer
import sdk.SdkSettings

/**
 * Remembers objects whose code threw while enabled, so callers can check them with [isShielded].
 */
object CrashGuard {
  private var enabled = false
  /**
   * Backed by a WeakHashMap, so membership uses the objects' equals and hashCode, and entries
   * disappear once the objects are garbage collected.
   */
  private val shieldedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

  @JvmStatic
  fun enable() {
    enabled = true
  }

  @JvmStatic
  fun guard(
    e: Throwable?,
    o: Any,
  ) {
    if (!enabled) return

    shieldedObjects.add(o)

    if (SdkSettings.isLoggingEnabled()) {
        ErrorAnalyzer.analyze(e)
        CrashReport.Tracker.on(e, CrashReport.Kind.FensaTix).record()
    }

    rethrowOnMain(e)
  }

  @JvmStatic
  fun isShielded(o: Any): Boolean {
    return o in shieldedObjects
  }

  @JvmStatic
  fun rethrowOnMain(e: Throwable?) {
    if (isReportingEnabled()) {
      Handler(Looper.getMainLooper()).post {
        throw RuntimeException(e)
      }
    }
  }

  @JvmStatic
  fun isReportingEnabled(): Boolean = false
}
