/*
 * Holds the title and description of a "show more" dialog as a NavDestination that can travel
 * through a Parcel, for example inside a DialogTarget.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcel
import android.os.Parcelable

data class ShowMoreDialog(
    val title: String,
    val description: String
) : NavDestination() {
    override fun describeContents(): Int = 0

    /**
     * Both strings are written in order and read back in that order. A null from either read makes
     * !! throw, since neither property may be null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShowMoreDialog> =
            object : Parcelable.Creator<ShowMoreDialog> {

                override fun newArray(size: Int): Array<out ShowMoreDialog?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(parcel: Parcel): ShowMoreDialog {
                    return ShowMoreDialog(
                        title = parcel.readString()!!,
                        description = parcel.readString()!!
                    )
                }
            }
    }
}
