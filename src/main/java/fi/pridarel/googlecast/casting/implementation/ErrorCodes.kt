package fi.pridarel.googlecast.casting.implementation

import com.google.android.gms.cast.CastStatusCodes

// Errors with these codes are reported as not recoverable
fun isRecoverable(errorCode: Int) = !listOf(
        15,
        CastStatusCodes.APPLICATION_NOT_RUNNING
).contains(errorCode)
