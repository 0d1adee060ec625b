/*
 * Plain Throwable subclass with a message and a cause that defaults to null.
 */
package app.backend

class WrappedException(
    message: String,
    cause: Throwable? = null
) : Throwable(
    message = message,
    cause = cause
)
