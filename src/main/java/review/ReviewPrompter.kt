/*
 * Decides whether to prompt for an app review from four values kept in the "ruutu" shared
 * preferences: first launch time, a content-played counter, the version code the dialog was last
 * shown for, and the last review time. setContentPlayed updates the counter, shouldShowReview
 * requires all four conditions together, and resetTracking restarts every condition at once.
 */
package review

import android.content.Context
import android.content.SharedPreferences
import app.backend.getVersionCode
import java.util.concurrent.TimeUnit
import logging.Log2

class ReviewPrompter(private val context: Context) {

    private fun getLastReviewDate(): Long {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        // Missing keys read as 0 here and in the other getters, so an unset timestamp counts as
        // long ago and the 7-day and 60-day checks pass.
        return sharedPreferences.getLong(LAST_REVIEW_DATE, 0)
    }

    private fun setLastReviewDate(lastReviewDate: Long) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        sharedPreferences.edit().putLong(LAST_REVIEW_DATE,lastReviewDate).apply()
    }

    private fun getReviewDialogShown(): Int {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        return sharedPreferences.getInt(REVIEW_DIALOG_SHOWN_FOR_VERSION, 0)
    }

    // Stores the current app version as the one the review dialog was shown for
    private fun setReviewDialogShown() {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        // Stored as an Int; shouldShowReview suppresses the prompt until the app's version code
        // rises above this value.
        sharedPreferences.edit().putInt(REVIEW_DIALOG_SHOWN_FOR_VERSION, getVersionCode(context).toInt()).apply()
    }

    fun getContentPlayed(): Long {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        return sharedPreferences.getLong(CONTENT_PLAYED, 0)
    }

    fun setContentPlayed(contentPlayed: Long) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        sharedPreferences.edit().putLong(CONTENT_PLAYED, contentPlayed).apply()
    }

    fun getAppFirstLaunched(): Long {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        return sharedPreferences.getLong(APP_FIRST_LAUNCHED, 0)
    }

    fun setAppFirstLaunched(timestamp: Long) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("ruutu", Context.MODE_PRIVATE)
        sharedPreferences.edit().putLong(APP_FIRST_LAUNCHED, timestamp).apply()
    }

    fun resetTracking() {
        // Both timestamps become now, so shouldShowReview stays false for at least 60 days and
        // until the version code increases.
        setAppFirstLaunched(System.currentTimeMillis())
        setContentPlayed(0)
        setReviewDialogShown()
        setLastReviewDate(System.currentTimeMillis())
    }

    fun shouldShowReview(): Boolean {
        val appUsedSevenDays = (System.currentTimeMillis() - getAppFirstLaunched()) >= TimeUnit.DAYS.toMillis(7)
        val hasPlayed240Min = getContentPlayed() >= 240
        val reviewDialogShown = getReviewDialogShown()
        val alreadyShown = reviewDialogShown >= getVersionCode(context)
        val hasBeenTwoMonthsSinceLastReview = ((System.currentTimeMillis() - getLastReviewDate()) >= TimeUnit.DAYS.toMillis(60))
        Log2.d("appUsedSevenDays: $appUsedSevenDays, contentPlayed240Min: $hasPlayed240Min, reviewDialogShownVersion: "+ reviewDialogShown)
        // Example: first launch 10 days ago, counter 300, stored version 41 against current 42,
        // and last review 90 days ago gives true; a counter of 239 gives false.
        return appUsedSevenDays && hasPlayed240Min && !alreadyShown && hasBeenTwoMonthsSinceLastReview
    }

    companion object {
        const val CONTENT_PLAYED = "contentPlayedTime"
        const val APP_FIRST_LAUNCHED = "firstLaunchTime"
        const val LAST_REVIEW_DATE = "lastReviewDate"
        const val REVIEW_DIALOG_SHOWN_FOR_VERSION = "reviewDialogShown"
    }
}
