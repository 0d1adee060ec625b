/*
 * Runs AnalyticsSenderWorker's doWork directly, against an AnalyticsRepository whose OkHttp client
 * answers from a fixed list of status codes and records each URL it is asked for. run builds
 * WorkerParameters by reflection from the request's input and a given attempt count. It creates
 * the worker through AnalyticsWorkerFactory on an unconfined dispatcher and blocks on doWork. The
 * tests check success, retry and failure results and the backoff settings the request carries.
 */
package fi.pridarel.video.commonanalytics

import analytics.AnalyticsRepository
import androidx.work.BackoffPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsSenderWorkerTest {
    private val url = "https://stats.example/collect?evt=heartbeat"
    private val received = mutableListOf<String>()

    /**
     * The interceptor never calls chain.proceed, so no network is used. Each request takes the
     * next code in order, and a request beyond the given codes makes answers.next() throw.
     */
    private fun server(vararg codes: Int): AnalyticsRepository {
        val answers = codes.iterator()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            received += chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(answers.next()).message("").body("".toResponseBody()).build()
        }.build()
        return AnalyticsRepository(client)
    }

    // WorkManager's own runner would pass these parameters; the worker reads only the input and the attempt count.
    private fun run(request: OneTimeWorkRequest, repository: AnalyticsRepository, attempt: Int): ListenableWorker.Result {
        // The single constructor is called by reflection, so the arguments must match its
        // parameter count and order, or newInstance throws. The executor runs tasks on the calling
        // thread.
        val params = WorkerParameters::class.java.constructors.single().newInstance(
            UUID.randomUUID(), request.workSpec.input, emptyList<String>(), WorkerParameters.RuntimeExtras(),
            attempt, 0, Executor { it.run() }, Dispatchers.Unconfined, null, null, null, null,
        ) as WorkerParameters
        // Created by class name through the factory, so the worker gets the repository and
        // dispatcher given here.
        val worker = AnalyticsWorkerFactory(repository, Dispatchers.Unconfined)
            .createWorker(RuntimeEnvironment.getApplication(), AnalyticsSenderWorker::class.java.name, params)
        return runBlocking { (worker as AnalyticsSenderWorker).doWork() }
    }

    @Test
    fun queuedRequestIsSent() {
        // At attempt 0, a 200 answer gives success after exactly one request.
        val result = run(AnalyticsSenderWorker.buildWorkRequest(url), server(200), 0)

        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(listOf(url), received)
    }

    @Test
    fun serverErrorRetriesWithExponentialBackoffUntilTheFifthTry() {
        val request = AnalyticsSenderWorker.buildWorkRequest(url)
        val repository = server(500, 500)

        assertEquals(ListenableWorker.Result.retry(), run(request, repository, 0))
        assertEquals(BackoffPolicy.EXPONENTIAL, request.workSpec.backoffPolicy)
        // A 30 000 ms starting delay, which the exponential policy grows on each retry.
        assertEquals(30_000L, request.workSpec.backoffDelayDuration)
        // At attempt 4, the fifth try, a 500 gives failure instead of retry, so no further run is
        // asked for.
        assertEquals(ListenableWorker.Result.failure(), run(request, repository, 4))
    }
}
