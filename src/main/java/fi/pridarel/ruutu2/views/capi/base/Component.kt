/*
 * Carries a component url and its string parameters across Android Parcel boundaries, writing and
 * reading the fields by hand in one fixed order.
 */
package fi.pridarel.ruutu2.views.capi.base

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable component definition.
 *
 * url: the URL of the component.
 * params: the parameters of the component.
 */
data class Component(
    val url: String,
    val params: Map<String, String>
) : Parcelable {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Component> = ComponentCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is url, then the entry count, then keys and values alternating. For url "u" with
     * params {a=1}, the parcel holds "u", 1, "a", "1".
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeInt(params.size)
        for (entry in params) {
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
    }

    class ComponentCreator : Parcelable.Creator<Component> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Component {
            val url = parcel.readString()
            val paramCount = parcel.readInt()
            // LinkedHashMap keeps the parcel's entry order, and a key that appears twice keeps
            // only its last value.
            val params = LinkedHashMap<String?, String?>(paramCount)
            for (paramIndex in 0 until paramCount) {
                params[parcel.readString()] = parcel.readString()
            }
            // url!! throws NullPointerException if the parcel held a null string. The unchecked
            // cast assumes every key and value read was non-null.
            return Component(url = url!!, params = params as Map<String, String>)
        }

        override fun newArray(i: Int): Array<Component?> = arrayOfNulls(i)
    }
}
