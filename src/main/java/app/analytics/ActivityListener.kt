/*
 * Single callback delivering a possibly null Activity together with a UserInfo.
 */
package app.analytics

import android.app.Activity

interface ActivityListener {
    fun onActivityReady(activity: Activity?, userInfo: UserInfo)
}
