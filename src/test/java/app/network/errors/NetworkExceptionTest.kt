/*
 * Checks that three NetworkException subclasses each return their own fixed code from getCode; the
 * first is held as the base type, so the code comes through the base method.
 */
package app.network.errors

import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkExceptionTest {

    @Test
    fun eachErrorTypeReportsItsCode() {
        val error: NetworkException = NoInternetConnectionException(UnknownHostException("api"), "offline")

        assertEquals("NO_INTERNET_CONNECTION", error.getCode())
        assertEquals("CONNECTION_ERROR", ConnectionErrorException(description = "reset").getCode())
        assertEquals("SERVICE_ERROR", ServiceErrorException(description = "500").getCode())
    }
}
