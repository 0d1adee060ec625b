/*
 * Navigation destination that carries one error code and is written to a Parcel as just that
 * code's enum name. CREATOR reads the name back with valueOf, and equality and hashing depend only
 * on the code.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcel
import android.os.Parcelable

/**
 * Class for ErrorDialog destination.
 */
class ErrorDialog (
    val errorCode: ErrorCode
) : NavDestination() {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorDialog) return false

        return errorCode == other.errorCode
    }
    override fun hashCode() = errorCode.hashCode()

    override fun toString(): String {
        return "ErrorDialog(errorCode=$errorCode)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) =
        with (out) {
            // Only the name is written, so renaming a constant breaks reading parcels written
            // under the old name.
            writeString(errorCode.name)
        }

    enum class ErrorCode {
        VIDEO_NOT_FOUND,
        PLAYER_CANNOT_BE_OPENED
    }

    class ErrorDialogCreator : Parcelable.Creator<ErrorDialog> {
        override fun createFromParcel(parcel: Parcel) =
            with (parcel) {
                // The !! throws on a null string, and valueOf throws on a name that matches no
                // constant.
                ErrorDialog(ErrorCode.valueOf(readString()!!))
            }

        override fun newArray(size: Int) = arrayOfNulls<ErrorDialog>(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorDialog> = ErrorDialogCreator()
    }
}
