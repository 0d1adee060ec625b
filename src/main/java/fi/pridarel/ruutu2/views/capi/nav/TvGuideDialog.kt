/*
 * Holds a TV guide dialog's title, description and link text, plus an optional click action, as a
 * NavDestination that can be written to and rebuilt from a Parcel. Three strings are written in
 * order, then the action as a nested parcelable.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcel
import android.os.Parcelable
import app.browsing.carousel.NavigationAction

data class TvGuideDialog(
    val title: String,
    val description: String,
    val linkText: String,
    val onClickAction: NavigationAction.TargetNavigationAction?
) : NavDestination() {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeString(linkText)
        // writeParcelable accepts null and records it, so a dialog without a click action still
        // has a matching read.
        out.writeParcelable(onClickAction, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TvGuideDialog> =
            object : Parcelable.Creator<TvGuideDialog> {

                override fun newArray(size: Int): Array<out TvGuideDialog?> {
                    return arrayOfNulls(size)
                }

                // The three strings are required and use !!. The action read has no !!, so a
                // written null comes back as null. TvGuideDialog's class loader resolves the
                // nested action's class.
                override fun createFromParcel(parcel: Parcel): TvGuideDialog {
                    return TvGuideDialog(
                        title = parcel.readString()!!,
                        description = parcel.readString()!!,
                        linkText = parcel.readString()!!,
                        onClickAction = parcel.readParcelable(
                            TvGuideDialog::class.java.classLoader
                        )
                    )
                }
            }
    }
}
