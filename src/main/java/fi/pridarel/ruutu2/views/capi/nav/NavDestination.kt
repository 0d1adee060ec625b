/*
 * Every navigation destination is Parcelable, and subclasses must share this package and module.
 */
package fi.pridarel.ruutu2.views.capi.nav

import android.os.Parcelable

sealed class NavDestination : Parcelable
