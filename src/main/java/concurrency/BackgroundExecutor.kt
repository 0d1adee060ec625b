package concurrency

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import java.util.concurrent.Executor

/** The executor for blocking background work (Play Services lookups). */
object BackgroundExecutor {
    fun instance(): Executor = Dispatchers.IO.asExecutor()
}
