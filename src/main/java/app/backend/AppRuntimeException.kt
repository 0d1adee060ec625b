/*
 * Open base for unchecked app exceptions that carries a message and an optional cause.
 */
package app.backend

open class AppRuntimeException(
    message: String,
    cause: Throwable?
) : RuntimeException(message, cause)
