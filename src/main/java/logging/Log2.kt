/*
 * Each method forwards straight to Timber at the priority its name gives: d, debug and log at
 * debug; i and info at info; w and warn at warning; e, error and logError at error. plant adds a
 * tree, and the auth and cast methods hand off to the logging2 helpers.
 */
package logging

import app.logging2.logAuthError
import app.logging2.logCastError
import timber.log.Timber

/**
 * The project logger. Every line goes through Timber to the trees that RuutuApplication plants.
 * tree, instance and logger are this same logger under the names its callers use.
 */
object Log2 {
    /**
     * Each of these property getters returns this object itself, so a call through any of them
     * reaches the same methods.
     */
    @JvmStatic
    val tree get() = this

    @JvmStatic
    val instance get() = this

    @JvmStatic
    val logger get() = this

    @JvmStatic
    val loggerInstance get() = this

    @JvmStatic
    val Factory get() = this

    @JvmStatic
    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    @JvmStatic
    fun d(message: String) = Timber.d(message)

    @JvmStatic
    fun d(t: Throwable?, message: String) = Timber.d(t, message)

    @JvmStatic
    fun i(message: String) = Timber.i(message)

    @JvmStatic
    fun w(message: String) = Timber.w(message)

    @JvmStatic
    fun w(t: Throwable?, message: String) = Timber.w(t, message)

    @JvmStatic
    fun e(message: String) = Timber.e(message)

    @JvmStatic
    fun e(t: Throwable?, message: String) = Timber.e(t, message)

    @JvmStatic
    fun log(message: String) = Timber.d(message)

    @JvmStatic
    fun debug(message: String) = Timber.d(message)

    @JvmStatic
    fun info(message: String) = Timber.i(message)

    /**
     * This is the only method here that sets a tag, and Timber keeps that tag for this one line
     * only.
     */
    @JvmStatic
    fun info(tag: String, message: String) = Timber.tag(tag).i(message)

    @JvmStatic
    fun warn(message: String) = Timber.w(message)

    @JvmStatic
    fun error(message: String) = Timber.e(message)

    @JvmStatic
    fun error(t: Throwable?, message: String) = Timber.e(t, message)

    /**
     * The throwable defaults to null, but because it comes first, Kotlin callers that omit it must
     * name the message argument.
     */
    @JvmStatic
    fun logAuthError(e: Throwable? = null, message: String) = Timber.logAuthError(e, message)

    @JvmStatic
    fun logCastError(e: Throwable?, message: String) = Timber.logCastError(e, message)

    @JvmStatic
    fun logError(t: Throwable?, message: String) = Timber.e(t, message)
}
