/*
 * Benchmarks the cost of one wrapped logging call against alternatives: plain logcat, hand-off to
 * a single-thread executor, posting to a Handler thread, and string building. Thread counts and
 * simulated busy work vary across runs. Each benchmark gives its own Runnable to a fixed pool,
 * where every thread does an untimed warm-up pass and then a timed pass. The threads' net times
 * are summed into one shared atomic total. testSpeed measures everything first and only then
 * prints all results under the Benchmark tag.
 */
package ru.pelraro.util.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.test.suitebuilder.annotation.Suppress;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import junit.framework.TestCase;

@Suppress
public class BenchmarkTest extends TestCase {

    private static final int WARM_UP_ITERATIONS_COUNT = 15000;
    private static final int MEASURE_ITERATIONS_COUNT = 50000;

    public void testSpeed() throws InterruptedException {

        // The array holds exactly 41 entries, matching the assignments below; one more assignment
        // needs the size raised or its index throws.
        Benchmark[] benchmarks = new Benchmark[41];

        int i = 0;
        // Each constructor takes the busy-wait in nanoseconds per iteration first and the number
        // of worker threads second.
        int threads = 1;

        benchmarks[i++] = new LogBenchmark(0, threads);
        benchmarks[i++] = new LogBenchmark(10000, threads);
        benchmarks[i++] = new LogBenchmark(100000, threads);
        threads = 3;
        benchmarks[i++] = new LogBenchmark(0, threads);
        benchmarks[i++] = new LogBenchmark(10000, threads);
        benchmarks[i++] = new LogBenchmark(100000, threads);
        threads = 6;
        benchmarks[i++] = new LogBenchmark(0, threads);
        benchmarks[i++] = new LogBenchmark(10000, threads);
        benchmarks[i++] = new LogBenchmark(100000, threads);
        threads = 1;
        benchmarks[i++] = new ExecutorServiceBenchmark(0, threads);
        benchmarks[i++] = new ExecutorServiceBenchmark(1000, threads);
        threads = 3;
        benchmarks[i++] = new ExecutorServiceBenchmark(0, threads);
        benchmarks[i++] = new ExecutorServiceBenchmark(1000, threads);
        benchmarks[i++] = new ExecutorServiceBenchmark(100000, threads);
        benchmarks[i++] = new ExecutorServiceBenchmark(1000000, threads);
        threads = 1;
        benchmarks[i++] = new LogcatBenchmark(0, threads);
        benchmarks[i++] = new LogcatBenchmark(1000, threads);
        benchmarks[i++] = new LogcatBenchmark(100000, threads);
        threads = 3;
        benchmarks[i++] = new LogcatBenchmark(0, threads);
        benchmarks[i++] = new LogcatBenchmark(1000, threads);
        benchmarks[i++] = new LogcatBenchmark(100000, threads);
        threads = 1;
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(0, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(1000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(10000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(100000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(1000000, threads);
        threads = 3;
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(0, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(1000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(10000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithLoadOnThread(100000, threads);
        threads = 1;
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(0, threads);
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(1000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(10000, threads);
        threads = 3;
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(0, threads);
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(1000, threads);
        benchmarks[i++] = new HandlerBenchmarkWithNoLoadOnThread(10000, threads);
        threads = 1;
        benchmarks[i++] = new StringBuilderBenchmark(0, threads);
        benchmarks[i++] = new StringBuilderBenchmark(1000, threads);
        threads = 3;
        benchmarks[i++] = new StringBuilderBenchmark(0, threads);
        benchmarks[i++] = new StringBuilderBenchmark(1000, threads);
        benchmarks[i++] = new StringBuilderBenchmark(10000, threads);

        // All measurements finish before any result is printed, so the result lines come out
        // together.
        for (Benchmark benchmark : benchmarks) {
            benchmark.measure();
        }

        for (Benchmark benchmark : benchmarks) {
            benchmark.printResults();
        }

    }

    /**
     * The same instance is the Runnable handed to every worker thread, so per-thread state lives
     * in locals and only the atomic total is shared.
     */
    private abstract static class Benchmark implements Runnable {

        private long mTimePerIteration;
        private final int mSleepTime;
        private final int mThreads;

        private final AtomicLong mTimeOfAllMeasurements = new AtomicLong(0L);

        protected Benchmark(int sleepTime, int threads) {
            mSleepTime = sleepTime;
            mThreads = threads;
        }

        public void measure() throws InterruptedException {
            final ExecutorService executor = Executors.newFixedThreadPool(mThreads);

            for (int i = 0; i < mThreads; i++) {
                // Submissions are spaced by a share of the sleep time; for example, 1000 ns over 3
                // threads waits 333 ns before each, so workers start staggered.
                sleepNanos(mSleepTime / mThreads);
                executor.execute(this);
            }

            executor.shutdown();

            // If any worker is still running when the wait ends, the whole test fails instead of
            // reporting a partial total.
            if (!executor.awaitTermination(10, TimeUnit.MINUTES)) {//ждем не более 10 минут
                throw new RuntimeException("Too long!");
            }

            // Net nanoseconds per iteration averaged over all threads: 3 threads summing
            // 1,500,000,000 ns give 1,500,000,000 / 150,000 = 10,000 ns. Integer division
            // truncates, so anything under 1 ns becomes 0.
            mTimePerIteration = mTimeOfAllMeasurements.get() / (mThreads * MEASURE_ITERATIONS_COUNT);
        }

        @Override
        public void run() {

            // The warm-up repeats the timed pattern without timing it; results are summed so the
            // work is consumed.
            int someResult = 0;
            for (int i = 0; i < WARM_UP_ITERATIONS_COUNT; i++) {
                someResult += doWork(i) + sleepNanos(mSleepTime);
            }

            long sleepEmulationTime = 0;

            // measure the busy-wait alone so it can be subtracted from the result
            if (mSleepTime > 0) {
                final long sleepEmulationStart = System.nanoTime();

                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    someResult += sleepNanos(mSleepTime);
                }

                sleepEmulationTime = System.nanoTime() - sleepEmulationStart;
            }

            final long start = System.nanoTime();

            // The timed loop repeats the warm-up pattern. The busy-wait time measured alone above
            // is subtracted afterwards, leaving roughly the cost of doWork.
            if (mSleepTime > 0) {
                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    someResult += doWork(i) + sleepNanos(mSleepTime);
                }
            } else {
                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    someResult += doWork(i);
                }
            }

            long time = System.nanoTime() - start;

            // Several workers finish concurrently, so each adds its net time with an atomic add.
            mTimeOfAllMeasurements.addAndGet(time - sleepEmulationTime);

            // Logging someResult makes every loop's output used, so the computed values are not
            // discarded.
            android.util.Log.v("Test", String.valueOf(someResult));

        }

        /**
         * Busy-waits on the nanosecond clock instead of sleeping. n squares on each pass (2, 4,
         * 16, 256, 65536, then 0 by int overflow) and is returned only so the loop has a result.
         */
        private int sleepNanos(int amountOfNanos) {
            int n = 2;

            final long start = System.nanoTime();

            while (System.nanoTime() - start < amountOfNanos) {
                n *= n;
            }

            return n;
        }

        protected abstract int doWork(int iteration);

        public void printResults() {
            // measure must have run first and left a nonzero per-iteration time; 10,000 ns gives
            // 100,000 iterations per second.
            final long instructionsPerSecond = 1000000000 / mTimePerIteration;

            android.util.Log.i("Benchmark", String.format("%40s %10sns/i, %7s/s (%dns sleeps, %d threads)", getClass().getSimpleName(), mTimePerIteration, instructionsPerSecond, mSleepTime, mThreads));
        }
    }

    private static class StringConcatBenchmark extends Benchmark {

        private StringConcatBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            String s = "AaaAaaAaaAaaAaa sdas: " + iteration + "sdaslkdjas: " + iteration;
            return s.length();
        }
    }

    private static class StringBuilderBenchmark extends Benchmark {

        /**
         * Each worker thread keeps its own builder, created on first use, so threads never share
         * one.
         */
        private final ThreadLocal<StringBuilder> mThreadLocal = new ThreadLocal<StringBuilder>();

        private StringBuilderBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            StringBuilder sb = mThreadLocal.get();
            if (sb == null) {
                sb = new StringBuilder();
                mThreadLocal.set(sb);
            }
            // Clearing the length reuses the builder's buffer; without it the text would pile up
            // across iterations.
            sb.setLength(0);

            sb.append("AaaAaaAaaAaaAaa sdas: ").append(iteration).append("sdaslkdjas: ").append(iteration);
            return sb.toString().length();
        }
    }

    private static class LogcatBenchmark extends Benchmark {

        private LogcatBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            // Times a direct logcat write with a fixed tag and message.
            android.util.Log.i("Test", "TestTest");

            return iteration;
        }
    }

    private static class ExecutorServiceBenchmark extends Benchmark {

        /**
         * A one-thread executor with an unbounded queue: every doWork call from every worker lands
         * on the same consumer thread, and submission never blocks or rejects.
         */
        private final ExecutorService mService = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        private final RunnablePool mPool = new RunnablePool();

        private AtomicInteger mRunnablesCreated = new AtomicInteger();
        private AtomicInteger mRunnablesReused = new AtomicInteger();

        protected ExecutorServiceBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            // Only the hand-off is timed; the logging itself runs later on the executor thread.
            mService.execute(mPool.obtain());

            return iteration;
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();

            // Once timing ends, shutdownNow discards queued tasks, then the benchmark waits up to
            // a minute for the running one.
            mService.shutdownNow();
            mService.awaitTermination(1, TimeUnit.MINUTES);
        }

        @Override
        public void printResults() {
            super.printResults();

            android.util.Log.i("Benchmark", "Runnables created: " + mRunnablesCreated.get() + ", reused:" + mRunnablesReused.get());
        }

        /**
         * Recycles Runnables: each one returns itself to the pool after running, and the created
         * and reused counters show how often the pool could supply one.
         */
        private class RunnablePool {

            public static final int POOL_SIZE = 1000;
            private final Queue<Runnable> mPool = new ConcurrentLinkedQueue<Runnable>();

            public Runnable obtain() {
                Runnable runnable = mPool.poll();

                if (runnable == null) {
                    mRunnablesCreated.incrementAndGet();

                    runnable = createRunnable();
                } else {
                    mRunnablesReused.incrementAndGet();
                }

                return runnable;
            }

            private Runnable createRunnable() {
                return new Runnable() {

                    @Override
                    public void run() {
                        android.util.Log.i("Test", "TestTest");

                        release(this);
                    }
                };
            }

            public void release(Runnable runnable) {
                // The pool accepts returns only while it holds fewer than 1000 entries; extras are
                // dropped and left to the garbage collector.
                if (mPool.size() < POOL_SIZE) {
                    mPool.offer(runnable);
                }
            }
        }
    }

    private static class HandlerBenchmarkWithLoadOnThread extends Benchmark {

        /**
         * Each benchmark owns one HandlerThread; the second constructor argument is its process
         * priority.
         */
        private final HandlerThread mThread = new HandlerThread("Test", 1);
        private final TestHandler mHandler;

        HandlerBenchmarkWithLoadOnThread(int sleepTime, int threads) {
            super(sleepTime, threads);

            mThread.start();

            // getLooper waits until the started thread has prepared its Looper, so the constructor
            // can block briefly.
            mHandler = new TestHandler(mThread.getLooper());
        }

        @Override
        protected int doWork(int iteration) {
            // Message 0 with no payload comes from the shared message pool and is queued to the
            // handler thread; only enqueuing is timed.
            Message msg = mHandler.obtainMessage(0, null);

            msg.sendToTarget();

            return iteration;
        }

        private static final class TestHandler extends Handler {
            TestHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The handler thread does one logcat write per message, which is the load this
                // variant puts on it.
                android.util.Log.i("Test", "TestTest");
            }
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();

            // Quitting the looper ends the handler thread and drops any messages still pending.
            mThread.getLooper().quit();

            System.gc();
        }
    }

    private static class HandlerBenchmarkWithNoLoadOnThread extends Benchmark {

        private final HandlerThread mThread = new HandlerThread("Test", 1);
        private final TestHandler mHandler;

        HandlerBenchmarkWithNoLoadOnThread(int sleepTime, int threads) {
            super(sleepTime, threads);

            mThread.start();

            mHandler = new TestHandler(mThread.getLooper());
        }

        @Override
        protected int doWork(int iteration) {
            Message msg = mHandler.obtainMessage(0, null);

            msg.sendToTarget();

            return iteration;
        }

        private static final class TestHandler extends Handler {
            TestHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Handling does nothing beyond the default, so only the message round-trip is
                // exercised.
                super.handleMessage(msg);
            }
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();

            mThread.getLooper().quit();

            System.gc();
        }
    }

    @LogConfig(logTag = "Test")
    private static class LogBenchmark extends Benchmark {

        private final Log mLog = Log.getLog(LogBenchmark.class);

        static {
            // When the class is first initialised, the static block replaces the global handler
            // list with one adb handler at every level. All Log instances are affected from then
            // on.
            Log.setHandlers(Arrays.<LogHandler>asList(LogHandlers.newAdbLogHandler(Level.ALL)));
        }
        protected LogBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            // Each call builds its message by concatenation before the logger sees it, so string
            // building is part of the measured cost.
            mLog.i("Test! " + iteration + "Test! " + iteration);
            return iteration;
        }
    }
}
