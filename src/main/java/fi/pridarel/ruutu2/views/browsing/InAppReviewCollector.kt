package fi.pridarel.ruutu2.views.browsing

import Pg.a_2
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
    a_2.a.a("InAppReview: Review prompt requested")
}
