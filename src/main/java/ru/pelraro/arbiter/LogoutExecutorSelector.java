/*
 * Routes every keyed request to one shared pool with a single thread named Logout, and refuses to
 * act as a default executor for command groups. The pool has no queue, so a task submitted while
 * another is running is rejected. The handler then cancels that task without interrupting it
 * instead of throwing.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ThreadPoolCodeExecutor;

public class LogoutExecutorSelector implements CommandContext {

    /**
     * Static, so all instances share one worker; with a SynchronousQueue and one thread at most, a
     * single logout task runs and none wait.
     */
    private static final CodeExecutor executor = new ThreadPoolCodeExecutor(
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(),
                    new NamedThreadFactory("Logout"),
                    new CancelOnRejectHandler()
            ));

    @Override
    public CodeExecutor getDefaultExecutor() {
        throw new IllegalStateException("Don't use this selector to run command groups");
    }

    @Override
    public CodeExecutor getExecutor(String key) {
        return executor;
    }

    private static class CancelOnRejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // Only rejected runnables that are Futures can be cancelled; any other rejected
            // runnable is dropped without notice.
            if (r instanceof Future) {
                ((Future) r).cancel(false);
            }
        }
    }
}
