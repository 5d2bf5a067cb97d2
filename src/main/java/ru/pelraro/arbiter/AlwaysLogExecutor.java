/*
 * AnalyticsExecutor variant that logs every LoggableCommand it runs, bypassing the configured
 * request-name patterns.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AlwaysLogExecutor extends AnalyticsExecutor {
    public AlwaysLogExecutor(Context context,
                             int corePoolSize, int maximumPoolSize, long keepAliveTime,
                             TimeUnit unit, BlockingQueue<Runnable> workQueue,
                             String namePrefix) {
        super(context, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, namePrefix);
    }

    @Override
    protected boolean shouldLog(String requestName) {
        // Sends every finished LoggableCommand into onLogParams, whatever its request name.
        return true;
    }
}
