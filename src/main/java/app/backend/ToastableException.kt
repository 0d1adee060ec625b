/*
 * Throwable that carries a showToast flag next to its message and optional cause.
 */
package app.backend

class ToastableException(message: String, val showToast: Boolean, cause: Throwable? = null) :
    Throwable(message, cause)
