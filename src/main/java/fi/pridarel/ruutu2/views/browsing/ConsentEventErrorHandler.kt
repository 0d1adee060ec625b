/*
 * Logs the given error with a fixed message and does nothing else.
 */
package fi.pridarel.ruutu2.views.browsing

import logging.Log2 as Log

internal suspend inline fun ConsentEventErrorHandler(
    error: Throwable
) {
    Log.error(error, "Error on collecting cmp events")
}
