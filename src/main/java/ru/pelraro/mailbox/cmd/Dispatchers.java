package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

/**
 * Factory of {@link ru.pelraro.mailbox.cmd.RunnableExecutor} instances
 */
public class Dispatchers {

    /**
     * Returns {@link ru.pelraro.mailbox.cmd.RunnableExecutor} that posts {@link Runnable} to main thread
     *
     * @return instance which is dispatch in main thread
     */
    public static RunnableExecutor mainThreadExecutor() {
        return new MainThreadExecutor();
    }

    public static RunnableExecutor mainThread() {
        return mainThreadExecutor();
    }

    /**
     * Returns {@link ru.pelraro.mailbox.cmd.RunnableExecutor} that posts {@link Runnable} directly
     *
     * @return instance which runs the {@link Runnable} in the calling thread
     */
    public static RunnableExecutor directExecutor() {
        return new DirectExecutor();
    }

    /**
     * Each instance creates its own Handler on the main looper, so posted work runs on the UI
     * thread after the current message.
     */
    private static class MainThreadExecutor implements RunnableExecutor {

        private final Handler handler;

        public MainThreadExecutor() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void post(Runnable command) {
            handler.post(command);
        }
    }

    private static class DirectExecutor implements RunnableExecutor {

        @Override
        public void post(Runnable command) {
            command.run();
        }
    }
}
