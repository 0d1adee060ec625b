/*
 * Gives the first stack-trace line, or "no reason available" when it is empty.
 */
package app.logging2

import android.util.Log

fun Throwable.firstLine() = (Log.getStackTraceString(this).lines().firstOrNull()?.takeIf { it.isNotEmpty() } ?: "no reason available")
