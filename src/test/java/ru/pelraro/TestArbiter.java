package ru.pelraro;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.ExecutorFactory;
import ru.pelraro.arbiter.RequestArbiter;

/**
 * A RequestArbiter with small plain pools, for tests that run commands without the whole application.
 */
public final class TestArbiter {

    private TestArbiter() {
    }

    public static RequestArbiter create(Context context) {
        return new RequestArbiter(context, new ExecutorFactory() {
            @Override
            public ThreadPoolExecutor createExecutor(Context context, String executorId) {
                return new ThreadPoolExecutor(1, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }
        });
    }
}
