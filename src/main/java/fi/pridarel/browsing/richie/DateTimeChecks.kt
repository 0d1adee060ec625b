/*
 * Compare a Joda DateTime with now; the present instant counts as started.
 */
package fi.pridarel.browsing.richie

import org.joda.time.DateTime

fun DateTime.hasStarted(): Boolean = !isAfterNow

fun DateTime.isInFuture(): Boolean = isAfterNow
