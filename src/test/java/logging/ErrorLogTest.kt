package logging

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import timber.log.Timber

class ErrorLogTest {

    private val lines = mutableListOf<Triple<Int, String, Throwable?>>()

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun reportedErrorReachesPlantedTree() {
        Log2.tree.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                lines += Triple(priority, message, t)
            }
        })
        val e = IllegalStateException("boom")

        ErrorLog.report("Loading thumbnail failed", e)

        assertEquals(Log.ERROR, lines.single().first)
        assertEquals(e, lines.single().third)
    }
}
