/*
 * Adds user-driven retries to an RxJava 2 stream. After each recoverable error, retryWith first
 * runs reload(), then resubscribes to the source once a subclass pushes true into retryTrigger.
 * Pushing false, or any non-recoverable error, ends the stream: with the error when
 * passErrorThrough is set, and by completing it otherwise.
 */
package app.retry

import io.reactivex.Observable as p_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import hu.akarnokd.rxjava.interop.RxJavaInterop
import java.util.concurrent.TimeUnit
import rx.functions.Action0 as Action
import rx.subjects.PublishSubject as a_2

abstract class RetryController {

  @Volatile
  protected var isRetrying: Boolean = false

  protected val retryTrigger: a_2<Boolean> = a_2.create()

  private fun <T> retryWithDialog(
    source: p_2<T>,
    showDialog: Action,
    passErrorThrough: Boolean
  ) = source.retryWhen { attempts ->
    attempts
      .observeOn(AndroidSchedulers.mainThread())
      .switchMap { handleError(showDialog, this, passErrorThrough, it) }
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
      showDialog.call()
      // The subject does not replay, so only values pushed after this subscription count; take(1)
      // consumes one answer per error.
      RxJavaInterop.toV2Observable(controller.retryTrigger)
        .observeOn(Schedulers.io())
        .take(1)
        .switchMap { tryAgain -> retryAfterDelay(passErrorThrough, it, tryAgain) }
    } else {
      if (passErrorThrough) p_2.error(it) else p_2.empty()
    }

  private fun retryAfterDelay(
    passErrorThrough: Boolean,
    e: Throwable,
    tryAgain: Boolean
  ): p_2<Boolean> {
    return if (tryAgain) {
      // A true answer resubscribes to the source one second later.
      p_2.just<Boolean>(tryAgain).delay(1, TimeUnit.SECONDS)
    } else if (passErrorThrough) {
      p_2.error(e)
    } else {
      p_2.empty()
    }
  }

  fun <T> retryWith(source: p_2<T>, passErrorThrough: Boolean): p_2<T> =
    retryWithDialog(source, Action { triggerReload() }, passErrorThrough)
}
