/*
 * Holds one checkout's CSRF token, optional subscription id, its actions and its plans.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class Checkout(
    val csrf: String,
    val subscriptionId: String?,
    val actions: List<Action>,
    val plans: List<Plan>
)
