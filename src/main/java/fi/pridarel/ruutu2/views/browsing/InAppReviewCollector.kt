package fi.pridarel.ruutu2.views.browsing

import timber.log.Timber
import review.InAppReviewLauncher

/**
 * Launches the in-app review prompt when the view model allows it.
 */
internal suspend fun RuutuActivity.inAppReviewCollector() {
    // Returns early so no review manager is created when a review is not wanted.
    if (!peekConsentViewModel.shouldRequestReview()) {
        return
    }

    peekConsentViewModel.createReviewManager(this).also {
        InAppReviewLauncher.launch(it, this@inAppReviewCollector)
    }
    Timber.d("InAppReview: Review prompt requested")
}
