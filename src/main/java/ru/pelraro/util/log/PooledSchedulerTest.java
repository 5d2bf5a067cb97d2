/*
 * Tests PooledScheduler through a subclass that runs handling on the calling thread and records
 * each handled Dto's data, with a pool of 10. With the immediate executor, schedule() finishes
 * handling before it returns, so the assertions need no waiting. The @Suppress annotation makes
 * Android's test suite builder leave the class out.
 */
package ru.pelraro.util.log;

import android.test.suitebuilder.annotation.Suppress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import junit.framework.TestCase;

@Suppress
public class PooledSchedulerTest extends TestCase {
    private static final int POOL_SIZE = 10;

    /**
     * Has no assertion and passes as long as scheduling an unfilled Dto does not throw.
     */
    public void testSyntax() {
        final TestableScheduler scheduler = new TestableScheduler();
        Dto dto = scheduler.obtain();
        // scheduled without filling the data first
        dto.schedule();
    }

    /**
     * Expects exactly one handled item, "data", compared as a list.
     */
    public void testGotRightData() {
        final TestableScheduler scheduler = new TestableScheduler();
        Dto dto = scheduler.obtain();
        dto.setData("data");
        dto.schedule();

        scheduler.assertDataHandled("data");
    }

    /**
     * Expects scheduling to return the Dto to the pool synchronously, so the next obtain hands
     * back the same instance.
     */
    public void testDtoReused() {
        final TestableScheduler scheduler = new TestableScheduler();
        Dto dto = scheduler.obtain();
        dto.schedule();

        assertSame(dto, scheduler.obtain());
    }

    /**
     * Obtains ten objects to fill the pool plus an eleventh beyond it and schedules all of them.
     * It then requires the next ten obtains to come from the first ten.
     */
    public void testPoolLimit() {
        final TestableScheduler scheduler = new TestableScheduler();
        Set<Dto> scheduled = new HashSet<Dto>();
        for (int i = 0; i < POOL_SIZE; ++i) {
            scheduled.add(scheduler.obtain());
        }
        Dto lastError = scheduler.obtain();

        for (Dto dto : scheduled) {
            dto.schedule();
        }
        lastError.schedule();

        for (int i = 0; i < POOL_SIZE; ++i) {
            final Dto obtain = scheduler.obtain();
            assertTrue(scheduled.contains(obtain));
            assertNotSame(lastError, scheduled);
        }
    }

    private class ImmediateExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    /**
     * createDto ties each new Dto to its Schedulable; handle records the data it carried.
     */
    private class TestableScheduler extends PooledScheduler<Dto> {
        private List<String> mHandledData = new ArrayList<String>();

        protected TestableScheduler() {
            super(new ImmediateExecutor(), POOL_SIZE);
        }

        @Override
        protected Dto createDto(Schedulable schedulable) {
            return new Dto(schedulable);
        }

        @Override
        protected void handle(Dto dto) {
            mHandledData.add(dto.getData());
        }

        public void assertDataHandled(String... data) {
            assertEquals(new ArrayList<String>(Arrays.asList(data)), mHandledData);
        }
    }

    private class Dto {
        private final PooledScheduler.Schedulable mSchedulable;
        private String mData;

        private Dto(PooledScheduler.Schedulable schedulable) {
            mSchedulable = schedulable;
        }

        public void schedule() {
            mSchedulable.schedule();
        }

        public void setData(String data) {
            mData = data;
        }

        public String getData() {
            return mData;
        }
    }
}
