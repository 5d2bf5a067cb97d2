/*
 * Each object keeps for its whole life the one Schedulable made with it, so scheduling a reused
 * object runs handle() for that same object again.
 */
package ru.pelraro.util.log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands reusable data objects to an executor: obtain() gives a pooled (or new) object, its
 * Schedulable.schedule() runs handle() on the executor and then returns the object to the pool,
 * which keeps at most poolSize of them.
 */
public abstract class PooledScheduler<T> {
    private final Executor mExecutor;
    private final int mPoolSize;
    private final ConcurrentLinkedQueue<T> mPool = new ConcurrentLinkedQueue<T>();
    /**
     * Counts the pooled objects without walking the queue, which ConcurrentLinkedQueue.size()
     * would do.
     */
    private final AtomicInteger mPooled = new AtomicInteger();

    protected PooledScheduler(Executor executor, int poolSize) {
        mExecutor = executor;
        mPoolSize = poolSize;
    }

    public T obtain() {
        T dto = mPool.poll();
        if (dto != null) {
            mPooled.decrementAndGet();
            return dto;
        }
        DtoSchedulable schedulable = new DtoSchedulable();
        dto = createDto(schedulable);
        // The link is set after createDto returns, so createDto must not call schedule().
        schedulable.mDto = dto;
        return dto;
    }

    protected abstract T createDto(Schedulable schedulable);

    protected abstract void handle(T dto);

    private void release(T dto) {
        // Reserving the slot before offering keeps concurrent releases from pushing the pool past
        // poolSize; a release past the limit gives the slot back and leaves the object to the
        // garbage collector.
        if (mPooled.incrementAndGet() <= mPoolSize) {
            mPool.offer(dto);
        } else {
            mPooled.decrementAndGet();
        }
    }

    public interface Schedulable {
        void schedule();
    }

    private class DtoSchedulable implements Schedulable, Runnable {
        private T mDto;

        @Override
        public void schedule() {
            mExecutor.execute(this);
        }

        @Override
        public void run() {
            try {
                handle(mDto);
            } finally {
                release(mDto);
            }
        }
    }
}
