/*
 * Maps each fixed executor id to a pool built by ThreadPoolFactory. NETWORK and ADVERTISING get
 * bounded pools and IMAP gets its own pool. DATABASE gets a plain pool, and the remaining ids get
 * named pools.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import ru.pelraro.util.ThreadPoolFactory;

public class NamedExecutorFactory implements ExecutorFactory {

    @Override
    public ThreadPoolExecutor createExecutor(Context context, String executorId) {

        // A null id throws NullPointerException from the string switch.
        switch(executorId) {
            case "NETWORK" : return ThreadPoolFactory.createBoundedPool(context, 4);
            case "FILE_IO" : return ThreadPoolFactory.createNamedPool(context, 1, 3, Thread.NORM_PRIORITY, "FileIO");
            case "CACHE_IO" : return ThreadPoolFactory.createNamedPool(context, 1, 1, Thread.NORM_PRIORITY, "CacheIO");
            case "SYNC" : return ThreadPoolFactory.createNamedPool(context, 1, 1, Thread.NORM_PRIORITY, "Sync");
            case "IPC" : return ThreadPoolFactory.createNamedPool(context, 1, 5, Thread.NORM_PRIORITY, "IPC");
            case "IMAP" : return ThreadPoolFactory.createImapPool(context);
            case "ADVERTISING" : return ThreadPoolFactory.createBoundedPool(context, 1);
            case "ADVERTISING_SYNC" : return ThreadPoolFactory.createNamedPool(context, 1, 1, Thread.NORM_PRIORITY, "AdvertisingSync");
            case "DATABASE" : return ThreadPoolFactory.createPool(context, 1);
            case "SERIAL" : return ThreadPoolFactory.createNamedPool(context, 1, 1, Thread.NORM_PRIORITY, "Serial");
            // The count passed grows with the device; with 4 processors the argument is 5.
            case "COMPUTATION" : return ThreadPoolFactory.createNamedPool(context, 1, Runtime.getRuntime().availableProcessors() + 1, Thread.NORM_PRIORITY, "Computation");
            default:
                // Any id not listed fails here, so a new pool id needs its own case.
                throw new IllegalStateException("Unable to create executor service for " + executorId + " pool");
        }
    }
}
