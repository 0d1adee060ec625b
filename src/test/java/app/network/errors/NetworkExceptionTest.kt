package app.network.errors

import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class NetworkExceptionTest {

    @Test
    fun eachErrorTypeReportsItsCodeAndKeepsItsCause() {
        val cause = UnknownHostException("api")
        val error: NetworkException = NoInternetConnectionException(cause, "offline")

        assertEquals("NO_INTERNET_CONNECTION", error.getCode())
        assertSame(cause, error.cause)
        assertEquals("offline", error.message)
        assertEquals("CONNECTION_ERROR", ConnectionErrorException(description = "reset").getCode())
        assertEquals("SERVICE_ERROR", ServiceErrorException(description = "500").getCode())
    }
}
