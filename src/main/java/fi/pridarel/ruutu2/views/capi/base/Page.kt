/*
 * Identifies a page by id and type with optional string parameters, and parcels them by hand in
 * the same key and value layout that Component uses.
 */
package fi.pridarel.ruutu2.views.capi.base

import android.os.Parcel
import android.os.Parcelable

data class Page(
    val id: String,
    val type: String,
    val params: Map<String, String> = mapOf()
) : Parcelable {

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Page> = PageCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is id, type, entry count, then keys and values alternating; createFromParcel must
     * read them back in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type)
        out.writeInt(params.size)
        for (entry in params) {
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
    }

    class PageCreator : Parcelable.Creator<Page> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Page {
            val pageId = parcel.readString()
            val pageType = parcel.readString()
            val paramCount = parcel.readInt()
            // LinkedHashMap keeps the written entry order.
            val params = LinkedHashMap<String?, String?>(paramCount)
            for (paramIndex in 0 until paramCount) {
                params[parcel.readString()] = parcel.readString()
            }
            // pageId!! and pageType!! throw NullPointerException if the parcel held null strings.
            return Page(pageId!!, pageType!!, params as Map<String, String>)
        }

        override fun newArray(i: Int): Array<Page?> = arrayOfNulls(i)
    }
}
