/*
 * Instrumented pool that passes a command to onLogParams only when it ran longer than one second,
 * whatever its request name.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SlowRequestExecutor extends InstrumentedThreadPool {

    public SlowRequestExecutor(Context context,
                               int corePoolSize, int maximumPoolSize, long keepAliveTime,
                               TimeUnit unit, BlockingQueue<Runnable> workQueue,
                               String namePrefix) {
        super(context, corePoolSize ,maximumPoolSize, Thread.NORM_PRIORITY, keepAliveTime, unit, workQueue, namePrefix);
    }

    @Override
    protected void onLogParams(Map<String, String> messageParams) {
        // The base hook has an empty body.
        super.onLogParams(messageParams);
    }

    @Override
    protected boolean shouldLog(String requestName) {
        // Strictly greater, so 1000 ms is skipped and 1001 ms is passed on. It reads the duration
        // that afterExecute stored just before calling this.
        return getDuration() > 1000L;
    }
}
