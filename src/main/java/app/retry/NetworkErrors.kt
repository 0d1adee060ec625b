/*
 * Classes a failure as retryable: WrappedException or any IOException, including lookup and
 * timeout failures; nothing else.
 */
package app.retry

import app.backend.WrappedException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun isRecoverable(throwable: Throwable): Boolean = when (throwable) {
  is WrappedException,
  is UnknownHostException,
  is SocketTimeoutException,
  is IOException -> true
  else -> false
}
