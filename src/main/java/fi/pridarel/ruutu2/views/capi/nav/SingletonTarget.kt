/*
 * Provides a stateless NavDestination object that can still be written to a Parcel and restored as
 * the same single instance.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcel
import android.os.Parcelable

object SingletonTarget : NavDestination() {
    override fun describeContents(): Int = 0

    // The singleton has no state; a placeholder int is written and read back
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<SingletonTarget> =
        object : Parcelable.Creator<SingletonTarget> {

            override fun newArray(size: Int): Array<out SingletonTarget?> {
                return arrayOfNulls(size)
            }

            // The placeholder is consumed so the parcel position matches what writeToParcel
            // produced. The object itself is returned, so a restored value is the same instance
            // and compares equal by reference.
            override fun createFromParcel(parcel: Parcel): SingletonTarget {
                parcel.readInt()
                return SingletonTarget
            }
        }
}
