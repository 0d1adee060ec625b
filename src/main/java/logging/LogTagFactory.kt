package logging

import app.logging2.getClassName

/** A log tag from the caller's class name. */
object LogTagFactory {
    @JvmStatic
    fun tag(owner: Any): String = owner.getClassName()

    @JvmStatic
    fun tagFor(owner: Any): String = owner.getClassName()
}
