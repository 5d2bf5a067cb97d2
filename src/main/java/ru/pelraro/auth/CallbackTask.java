/*
 * Wraps a command so its completion reaches a listener on the main thread, with detach and cancel
 * to stop delivery.
 */
package ru.pelraro.auth;

import java.lang.ref.WeakReference;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs a command in the background and notifies the listener when it completes,
 * unless the command was cancelled.
 */
@LogConfig(logLevel = Level.V, logTag = "CallbackTask")
public class CallbackTask<P, R> {
    private static final Log log = Log.getLog(CallbackTask.class);
    private final ru.pelraro.mailbox.cmd.Command<P, R> command;
    /**
     * Held weakly and cleared by detach, so a listener that is collected or detached simply gets
     * no callback.
     */
    private WeakReference<ru.pelraro.mailbox.cmd.CommandCompleteListener> listener;
    private ru.pelraro.mailbox.cmd.CommandResultFuture<R> task;

    public CallbackTask(ru.pelraro.mailbox.cmd.Command<P, R> command, ru.pelraro.mailbox.cmd.CommandCompleteListener listener) {
        this.command = command;
        this.listener = new WeakReference<ru.pelraro.mailbox.cmd.CommandCompleteListener>(listener);
    }

    public void start() {
	    task = command.execute(ru.pelraro.mailbox.cmd.CommandExecutors.backgroundExecutor()).observe(ru.pelraro.mailbox.cmd.Dispatchers.mainThreadExecutor(), new ru.pelraro.mailbox.cmd.CommandCallback<R>() {
            @Override
            public void onComplete() {
	            final ru.pelraro.mailbox.cmd.CommandCompleteListener cb = listener.get();
	            // Cancellation is checked on the command at delivery time, so a command cancelled
	            // after finishing still suppresses the callback.
	            if (!command.isCancelled() && cb != null) {
		            cb.onCommandComplete(command);
                }
            }
        });
    }

    public void detach() {
        if (listener != null) {
            listener.clear();
        }
    }

    public void cancel() {
        // Before start has run there is no future yet, so cancel does nothing.
        if (task != null) {
            task.cancel();
        }
    }
}
