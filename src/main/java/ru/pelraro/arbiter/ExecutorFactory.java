/*
 * Creates the thread pool for an executor id, given the Android context.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

public interface ExecutorFactory {

    ThreadPoolExecutor createExecutor(Context context, String executorId);
}
