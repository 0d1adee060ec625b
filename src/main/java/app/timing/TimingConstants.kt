package app.timing

import androidx.compose.ui.unit.sp
import com.thirdpresence.ruutu.R

/** Text sizes of the Compose theme and the spacing (dimen ids) of the Compose pages. */
object TimingConstants {
    val durationShort = 12.sp
    val durationMedium = 14.sp
    val durationLong = 18.sp
    val durationExtra = 20.sp

    val typeFirst = R.dimen.padding_s
    val typeSecond = R.dimen.padding_xs

    fun getTypeThird() = R.dimen.padding_s
}
