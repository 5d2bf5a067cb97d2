/*
 * Turns the three-way command callback into a single hook: done, cancelled and failed all end in
 * onComplete, so a subclass implements only that one method.
 */
package ru.pelraro.mailbox.cmd;

import ru.pelraro.util.log.Log;

/**
 * Callback for callers that only need to know that the command is over, whichever way; they read
 * the result from the command.
 */
public abstract class CommandCallback<R> implements CommandResultFuture.CommandCallback<R> {

    private static final Log LOG = Log.getLog(CommandCallback.class);

    public abstract void onComplete();

    @Override
    public void onDone(R result) {
        onComplete();
    }

    @Override
    public void onCancelled() {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        // Only the error path logs, and it logs before onComplete, so the failure is recorded even
        // though the subclass never sees the exception.
        LOG.e("Command failed", e);
        onComplete();
    }
}
