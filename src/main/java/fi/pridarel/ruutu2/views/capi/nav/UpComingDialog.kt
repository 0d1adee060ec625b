/*
 * Carries a title and optional free and paid rights as a parcelable navigation destination, and
 * renders both rights as one two-part label.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.content.Context
import android.os.Parcelable
import fi.pridarel.browsing.componentapi.domain.Rights
import fi.pridarel.browsing.util.rightsLabel
import kotlinx.parcelize.Parcelize

@Parcelize
data class UpComingDialog(
    val title: String,
    val freeRights: Rights?,
    val paidRights: Rights?,
) : NavDestination(), Parcelable {

    fun formatRights(context: Context): String {
        // A null rights value contributes an empty part.
        val freeHelper = freeRights?.rightsLabel(context) ?: ""
        val paidHelper = paidRights?.rightsLabel(context) ?: ""
        return "$freeHelper \n $paidHelper"
    }
}
