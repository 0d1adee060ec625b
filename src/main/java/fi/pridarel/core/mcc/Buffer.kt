package fi.pridarel.core.mcc

import androidx.annotation.Keep
import java.io.Serializable

/** Buffer settings of an MCC clip; no field is read yet. */
@Keep
class Buffer : Serializable
