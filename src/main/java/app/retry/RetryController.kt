package app.retry

import app.functions.Action
import hn.p_2
import hu.akarnokd.rxjava.interop.RxJavaInterop
import java.util.concurrent.TimeUnit
import rx.subjects.a_2

abstract class RetryController {

  /**
   * Volatile so a value written on one thread is seen by reads on other threads.
   */
  @Volatile
  protected var isRetrying: Boolean = false

  protected val retryTrigger: a_2<Boolean> = a_2.y()

  private fun <T> retryWithDialog(
    source: p_2<T>,
    showDialog: Action,
    passErrorThrough: Boolean
  ) = source.B0 { attempts ->
    attempts
      .r0(kn.a_2.b())
      .M0 { handleError(showDialog, this, passErrorThrough, it) }
  }

  abstract fun reload(): Unit

  private fun triggerReload() {
    reload()
  }

  private fun handleError(
    showDialog: Action,
    controller: RetryController,
    passErrorThrough: Boolean,
    it: Throwable
  ): p_2<Boolean> =
    if (isRecoverable(it)) {
      // Only recoverable errors show the dialog and wait on retryTrigger; any other error skips
      // the dialog.
      showDialog.call()
      RxJavaInterop.c(controller.retryTrigger)
        .r0(xn.a_2.b())
        .O0(1)
        .M0 { tryAgain -> retryAfterDelay(passErrorThrough, it, tryAgain) }
    } else {
      if (passErrorThrough) p_2.S(it) else p_2.R()
    }

  private fun retryAfterDelay(
    passErrorThrough: Boolean,
    e: Throwable,
    tryAgain: Boolean
  ): p_2<Boolean> {
    // A false answer from retryTrigger stops retrying; passErrorThrough picks between the two
    // outcomes, and only one of them carries e.
    return if (tryAgain) {
      p_2.m0<Boolean>(tryAgain).D(1, TimeUnit.SECONDS)
    } else if (passErrorThrough) {
      p_2.S(e)
    } else {
      p_2.R()
    }
  }

  /**
   * The dialog action only calls reload(); subclasses decide what reloading does.
   */
  fun <T> retryWith(source: p_2<T>, passErrorThrough: Boolean): p_2<T> =
    retryWithDialog(source, Action { triggerReload() }, passErrorThrough)
}
