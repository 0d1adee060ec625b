package reactive

import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class RetryWithDelayTest {

    @Test
    fun maxRetriesCountsEveryAttemptThenPassesTheErrorOn() {
        var attempts = 0
        val source = Observable.defer { attempts++; Observable.error<Int>(IOException("down")) }

        source.retryWhen(RetryWithDelay(3, 10)).test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException::class.java)
        assertEquals(3, attempts)
    }
}
