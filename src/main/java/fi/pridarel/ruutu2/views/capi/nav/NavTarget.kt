/*
 * Represents navigation destinations as a sealed set of eight immutable data classes that can be
 * written to and rebuilt from an Android Parcel. Each subclass pairs its writeToParcel with a
 * companion CREATOR that reads the same values back in the same order, so the two sides must
 * change together. String maps are flattened into a count followed by key/value pairs, with a
 * leading 0/1 flag when the map may be null. PlayerTarget and DialogTarget instead nest another
 * Parcelable; DialogTarget carries a NavDestination, such as the dialog types in this package.
 * Each toString gives a short "To…" label in place of the data class default.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcel
import android.os.Parcelable
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase

/**
 * Parcel data carries no field names or tags, only values in order. Adding, removing or reordering
 * a property in any subclass means editing both writeToParcel and createFromParcel, or every later
 * read in that parcel is shifted.
 */
sealed class NavTarget : Parcelable {
    data class PageTarget(
        val id: String,
        val params: Map<String, String>?,
    ) : NavTarget() {
        /**
         * Replaces the generated "PageTarget(...)" text, so logs show "ToPage(id=..., params=...)"
         * while equals and hashCode stay the generated ones.
         */
        override fun toString(): String {
            return "ToPage(id=$id, params=$params)"
        }

        /**
         * Zero means the parcel holds no file descriptors; every target here writes only strings,
         * ints or nested parcelables.
         */
        override fun describeContents(): Int = 0

        /**
         * Layout is id, flag, then size and pairs when present. For example, params {"a" to "1"}
         * writes id, 1, 1, "a", "1", while null params writes only id, 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            // 0 marks a null params map, 1 a present one
            if (params == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(params.size)
                for ((k, v) in params) {
                    out.writeString(k)
                    out.writeString(v)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PageTarget> =
                object : Parcelable.Creator<PageTarget> {

                    override fun newArray(size: Int): Array<out PageTarget?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): PageTarget {
                        val localPageId = parcel.readString()
                        // Only 0 is read as a null map; any other value is taken as present, which
                        // matches the writer's 1.
                        val paramNamesBoolean = parcel.readInt()
                        val localParams: MutableMap<String, String>?
                        if (paramNamesBoolean == 0) {
                            localParams = null
                        } else {
                            val paramSize = parcel.readInt()
                            // LinkedHashMap keeps insertion order, so the rebuilt map iterates in
                            // the same order the writer walked it. The size read is also used as
                            // the initial capacity.
                            localParams = LinkedHashMap(paramSize)
                            for (k in 0 until paramSize) {
                                val key = parcel.readString()
                                val value = parcel.readString()
                                // The writer can only emit non-null keys and values, since the map
                                // is Map<String, String>. A null here means the parcel layout does
                                // not match, and !! then throws a NullPointerException.
                                localParams[key!!] = value!!
                            }
                        }
                        return PageTarget(
                            id = localPageId!!,
                            params = localParams
                        )
                    }
                }
        }
    }

    /**
     * Carries only an id, written and read as a single string.
     */
    data class SearchTarget(
        val id: String,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToSearch(id=$id)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SearchTarget> =
                object : Parcelable.Creator<SearchTarget> {

                    override fun newArray(size: Int): Array<out SearchTarget?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): SearchTarget {
                        return SearchTarget(
                            id = parcel.readString()!!
                        )
                    }
                }
        }
    }

    /**
     * Uses the same layout as PageTarget, with contentType written between id and the null flag.
     */
    data class ContentTarget(
        val id: String,
        val contentType: String,
        val params: Map<String, String>?,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToContent(id=$id, type=$contentType, params=$params)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeString(contentType)
            // 0 marks a null params map, 1 a present one
            if (params == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(params.size)
                for ((k, v) in params) {
                    out.writeString(k)
                    out.writeString(v)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContentTarget> =
            object : Parcelable.Creator<ContentTarget> {

                override fun newArray(size: Int): Array<out ContentTarget?> {
                    return arrayOfNulls(size)
                }

                // The reads must follow the writer's order exactly: id, contentType, flag, then
                // size and pairs.
                override fun createFromParcel(parcel: Parcel): ContentTarget {
                    val localContentId = parcel.readString()
                    val localContentType = parcel.readString()
                    val paramNamesBoolean = parcel.readInt()
                    val localParams: MutableMap<String, String>?
                    if (paramNamesBoolean == 0) {
                        localParams = null
                    } else {
                        val paramSize = parcel.readInt()
                        localParams = LinkedHashMap(paramSize)
                        for (k in 0 until paramSize) {
                            val key = parcel.readString()
                            val value = parcel.readString()
                            localParams[key!!] = value!!
                        }
                    }
                    return ContentTarget(
                        id = localContentId!!,
                        contentType = localContentType!!,
                        params = localParams
                    )
                }
            }
        }
    }

    data class PlayerTarget(
        val playerResult: NavigationUseCase.NavigationResult,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToPlayer(playerResult=$playerResult)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // writeParcelable records the object's class name before its own fields, so the reader
            // can find the matching CREATOR for NavigationResult.
            out.writeParcelable(playerResult, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PlayerTarget> =
                object : Parcelable.Creator<PlayerTarget> {

                    override fun newArray(size: Int): Array<out PlayerTarget?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): PlayerTarget {
                        // The class loader of PlayerTarget resolves the nested class name. The !!
                        // turns a missing or null entry into an immediate exception rather than a
                        // PlayerTarget holding null.
                        return PlayerTarget(
                            playerResult = parcel.readParcelable(PlayerTarget::class.java.classLoader)!!
                        )
                    }
                }
        }
    }

    data class DialogTarget(
        val dialog: NavDestination,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToDialog(dialog=$dialog)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The dialog can be any NavDestination subclass. The class name written with it
            // decides on read whether ShowMoreDialog, SingletonTarget, TvGuideDialog or another
            // CREATOR rebuilds it.
            out.writeParcelable(dialog, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DialogTarget> =
                object : Parcelable.Creator<DialogTarget> {

                    override fun newArray(size: Int): Array<out DialogTarget?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): DialogTarget {
                        return DialogTarget(
                            dialog = parcel.readParcelable(
                                DialogTarget::class.java.classLoader
                            )!!
                        )
                    }
                }
        }
    }

    /**
     * Unlike the other map-carrying targets, params here is never null, so no presence flag is
     * written.
     */
    data class SportsGuideTarget(
        val url: String,
        val params: Map<String, String>,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToSportsGuide(url=$url, params=$params)"
        }

        override fun describeContents(): Int = 0

        /**
         * Layout is url, size, then key/value pairs. An empty map writes just url and 0, and reads
         * back as an empty map rather than null.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
            out.writeInt(params.size)
            for ((k, v) in params) {
                out.writeString(k)
                out.writeString(v)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SportsGuideTarget> =
                object : Parcelable.Creator<SportsGuideTarget> {

                    override fun newArray(size: Int): Array<out SportsGuideTarget?> {
                        return arrayOfNulls(size)
                    }

                    // Reads url, count and pairs in writer order. A zero count skips the loop and
                    // returns an empty LinkedHashMap.
                    override fun createFromParcel(parcel: Parcel): SportsGuideTarget {
                        val localUrl = parcel.readString()!!
                        val numberOfParams = parcel.readInt()
                        val localParams = LinkedHashMap<String, String>(numberOfParams)
                        for (k in 0 until numberOfParams) {
                            val key = parcel.readString()
                            val value = parcel.readString()
                            localParams[key!!] = value!!
                        }
                        return SportsGuideTarget(
                            url = localUrl,
                            params = localParams
                        )
                    }
                }
        }
    }

    /**
     * Carries only an id, written and read as a single string.
     */
    data class ProfileTarget(
        val id: String,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToProfile(id=$id)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProfileTarget> =
                object : Parcelable.Creator<ProfileTarget> {

                    override fun newArray(size: Int): Array<out ProfileTarget?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): ProfileTarget {
                        val localProfileId = parcel.readString()!!
                        return ProfileTarget(
                            id = localProfileId
                        )
                    }
                }
        }
    }

    /**
     * Uses the same layout as ContentTarget, with gridType in place of contentType.
     */
    data class GridTarget(
        val id: String,
        val gridType: String,
        val params: Map<String, String>?,
    ) : NavTarget() {
        override fun toString(): String {
            return "ToGrid(id=$id, type=$gridType, params=$params)"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeString(gridType)
            // 0 marks a null params map, 1 a present one
            if (params == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(params.size)
                for ((k, v) in params) {
                    out.writeString(k)
                    out.writeString(v)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GridTarget> =
            object : Parcelable.Creator<GridTarget> {

                override fun newArray(size: Int): Array<out GridTarget?> {
                    return arrayOfNulls(size)
                }

                // The reads mirror the writer: id, gridType, flag, then size and pairs; a zero
                // flag leaves params null.
                override fun createFromParcel(parcel: Parcel): GridTarget {
                    val localGridId = parcel.readString()
                    val localGridType = parcel.readString()
                    val paramNamesBoolean = parcel.readInt()
                    val localParams: MutableMap<String, String>?
                    if (paramNamesBoolean == 0) {
                        localParams = null
                    } else {
                        val paramSize = parcel.readInt()
                        localParams = LinkedHashMap(paramSize)
                        for (k in 0 until paramSize) {
                            val key = parcel.readString()
                            val value = parcel.readString()
                            localParams[key!!] = value!!
                        }
                    }
                    return GridTarget(
                        id = localGridId!!,
                        gridType = localGridType!!,
                        params = localParams
                    )
                }
            }
        }
    }

}
