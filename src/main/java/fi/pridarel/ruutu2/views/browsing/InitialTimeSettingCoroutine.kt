/*
 * Suspends the caller while awaitInitialTime on the consent view model runs.
 */
package fi.pridarel.ruutu2.views.browsing

internal suspend inline fun InitialTimeSettingCoroutine(rActivity: RuutuActivity) {
    rActivity.consentViewModel.awaitInitialTime()
}
