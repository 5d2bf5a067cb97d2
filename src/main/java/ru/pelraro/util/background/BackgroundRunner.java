/*
 * Runs a task's immediate branch right away, or defers it until the shared data manager reports it
 * is ready. The boolean passed at construction decides whether that readiness check happens at
 * all.
 */
package ru.pelraro.util.background;

import android.content.Context;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class BackgroundRunner {

    private final boolean waitForData;

    public BackgroundRunner(boolean waitForData) {
        this.waitForData = waitForData;
    }

    /**
     * The immediate result comes back when waiting is off or the manager is already authorized.
     * Otherwise an observer is registered, deferredResult is returned at once, and onReady runs
     * later from the observer's onDone.
     */
    public <R> R run(Context context, final Task<R> task) {
        if (!waitForData) {
            return task.immediateResult();
        }

        CommonDataManager manager = CommonDataManager.getInstance(context);

        if (manager.isAuthorized()) {
            return task.immediateResult();
        }

        // Postpone the task until the data manager reports it is ready
        manager.registerObserverSafely(new FailOnErrorObserver<Object>() {
            @Override
            public void onDone(Object ignored) {
                task.onReady();
            }
        });
        return task.deferredResult();
    }

    public interface Task<R> {

        R immediateResult();

        R deferredResult();

        void onReady();
    }
}
