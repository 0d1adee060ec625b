/*
 * Holds a snapshot of four padding values: left, top, right and bottom.
 */
package fi.pridarel.browsing.util

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
