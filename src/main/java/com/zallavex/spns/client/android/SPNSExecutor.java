/*
 * Runs submitted callables one at a time on a single low-priority daemon thread, and hands each
 * result or failure to a listener on the Android main thread. submit wraps the callable in a
 * FutureTask subclass whose done() hook runs once the task has finished. That hook reads the
 * outcome and posts onSuccess or onFailure through a Handler bound to the main looper. Tasks wait
 * in an unbounded queue; the one worker thread is created on demand and exits after sitting idle
 * for the keep-alive time.
 */
package com.zallavex.spns.client.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SPNSExecutor extends ThreadPoolExecutor {

    /**
     * With zero core threads, an unbounded queue and a maximum of one, execute only starts a
     * worker when none exists, so tasks run strictly one after another in submission order.
     */
    private static final int CORE_POOL_SIZE = 0;
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * An idle worker thread ends after 30 seconds without work; the next submit starts a fresh one
     * through the thread factory.
     */
    private static final long KEEP_ALIVE_TIME = 30;
    private static final TimeUnit UNIT = TimeUnit.SECONDS;

    SPNSExecutor() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, UNIT, new LinkedBlockingQueue<Runnable>(), new SPNSExecutorThreadFactory());
    }

    /**
     * ResultType extends ListenerType so a listener declared for a supertype can receive a more
     * specific result without a cast.
     */
    private class SPNSExecutorFutureTask<ResultType extends ListenerType, ListenerType> extends FutureTask<ResultType> {

        final SPNSListener<ListenerType> listener;

        SPNSExecutorFutureTask(Callable<ResultType> callable, SPNSListener<ListenerType> listener) {
            super(callable);
            this.listener = listener;
        }

        @Override
        protected void done() {
            super.done();
            if (listener == null) {
                return;
            }
            // The Handler is bound to the main looper, so the listener callbacks run on the UI
            // thread whichever thread calls done().
            final Handler handler = new Handler(Looper.getMainLooper());
            try {
                // done() runs only after the task has completed, so get() returns at once with the
                // result or throws the stored failure.
                final ResultType result = get();
                handler.post(new Runnable() {
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            } catch (ExecutionException | InterruptedException ex) {
                // Unwraps the ExecutionException so the listener sees the callable's own
                // exception, for example an IOException thrown in call() arrives as that
                // IOException; an interruption is passed on as is.
                final Throwable exception = (ex instanceof ExecutionException && ex.getCause() != null ? ex.getCause() : ex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
        }
    }

    <ResultType extends ListenerType, ListenerType> void submit(Callable<ResultType> callable, SPNSListener<ListenerType> listener) {
        // execute is used so that this FutureTask subclass is the queued task itself, which is
        // what makes its done() hook fire.
        execute(new SPNSExecutorFutureTask<>(callable, listener));
    }

    /**
     * Makes worker threads daemons at minimum priority, so they never keep the process alive and
     * yield to UI work.
     */
    private static class SPNSExecutorThreadFactory implements ThreadFactory {

        private static final boolean THREAD_IS_DAEMON = true;
        private static final int THREAD_PRIORITY = Thread.MIN_PRIORITY;
        private static final String THREAD_NAME = "SPNS background thread";

        /**
         * {@inheritDoc}
         */
        public Thread newThread(Runnable target) {
            Thread executorThread = new Thread(target);
            executorThread.setName(THREAD_NAME);
            executorThread.setDaemon(THREAD_IS_DAEMON);
            executorThread.setPriority(THREAD_PRIORITY);
            return executorThread;
        }
    }
}
