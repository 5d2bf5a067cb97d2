/*
 * Runs Command subclasses through the app's RequestArbiter and blocks on the returned future for
 * up to ten seconds. Increment returns its parameter plus one and records that it ran; Failing
 * always throws; both ask the context for the "NETWORK" executor. The result of a CommandGroup is
 * a map keyed by the child command objects, so each child is looked up by identity.
 */
package ru.pelraro.mailbox.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.arbiter.RequestArbiter;

/**
 * Commands run on the pools the RequestArbiter hands them; a group reports each child's result.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandGroupTest {

    private final RequestArbiter arbiter = RequestArbiter.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void groupReportsEachChildsResult() throws Exception {
        Increment one = new Increment(1);
        Increment answer = new Increment(41);
        Failing failing = new Failing();

        // Example: children 1 and 41 map to 2 and 42. The failing child is present as a key with a
        // null value, so one failure does not lose the other results.
        Map<?, ?> results = (Map<?, ?>) new CommandGroup(one, answer, failing).execute(arbiter).get(10, TimeUnit.SECONDS);

        assertEquals(2, results.get(one));
        assertEquals(42, results.get(answer));
        assertTrue(results.containsKey(failing));
        assertNull(results.get(failing));
        // Besides appearing in the group's map, each child keeps its own result.
        assertEquals(Integer.valueOf(42), answer.getResult());
    }

    @Test
    public void commandCancelledBeforeItRunsIsSkipped() throws Exception {
        Increment command = new Increment(1);
        // Cancelled before execute: the future yields null and onExecute is never called, so ran
        // stays false.
        command.cancel();

        assertNull(command.execute(arbiter).get(10, TimeUnit.SECONDS));
        assertFalse(command.ran);
    }

    private static class Increment extends Command<Integer, Integer> {
        /**
         * Set on the executor's thread and read on the test thread, so it is volatile to make the
         * write visible.
         */
        volatile boolean ran;

        Increment(Integer value) {
            super(value);
        }

        @Override
        protected Integer onExecute(CommandContext context) {
            ran = true;
            // getParams is the value passed to the constructor; with 41 this returns 42.
            return getParams() + 1;
        }

        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("NETWORK");
        }
    }

    private static class Failing extends Command<Void, Object> {
        Failing() {
            super(null);
        }

        @Override
        protected Object onExecute(CommandContext context) {
            // Throws on the executor thread; the group test expects this to appear as a null value
            // for this child.
            throw new IllegalStateException("fails on purpose");
        }

        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("NETWORK");
        }
    }
}
