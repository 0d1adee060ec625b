/*
 * Sealed root of menu actions, so when-expressions over it can be exhaustive.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
sealed class Action
