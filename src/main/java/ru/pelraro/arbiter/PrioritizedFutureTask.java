/*
 * Observable future task with a mutable priority, starting at MEDIUM. It holds one optional
 * PriorityReorderable listener, which is told about changes made through update.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.PriorityReorderable;

public class PrioritizedFutureTask<R> extends ObservableFutureTask<R> implements PriorityRunnable {

    private Priority mPriority = Priority.MEDIUM;
    private PriorityReorderable<Priority, PriorityRunnable> mListener;

    /**
     * Unlike setPriority, this notifies the listener and passes the old priority along with the
     * task.
     */
    public void update(Priority priority) {
        Priority oldPriority = mPriority;
        mPriority = priority;
        if (mListener != null) {
            mListener.onPriorityChanged(oldPriority, this);
        }
    }

    public PrioritizedFutureTask(Callable<R> callable) {
        super(callable);
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(Priority priority) {
        // Changes the value without notifying; use update when the listener must learn of the
        // change.
        mPriority = priority;
    }

    @Override
    public void setPriorityUpdateListener(PriorityReorderable<Priority, PriorityRunnable> listener) {
        mListener = listener;
    }

    @Override
    public void removePriorityUpdateListener(PriorityReorderable<Priority, PriorityRunnable> listener) {
        // Clears only when the given listener equals the current one, so an outdated caller cannot
        // drop a newer listener.
        if (mListener != null && mListener.equals(listener)) {
            mListener = null;
        }
    }

}
