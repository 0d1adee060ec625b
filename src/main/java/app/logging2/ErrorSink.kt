/*
 * Receives ErrorReporter's reports at three levels; cause may be null.
 */
package app.logging2

interface ErrorSink {
    fun info(message: String, cause: Throwable?)
    fun warning(message: String, cause: Throwable?)
    fun error(message: String, cause: Throwable?)
}
