package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.Command2;

/**
 * Callback that ignores cancellation and rethrows any error unchecked on the thread that delivers
 * it.
 */
public abstract class FailOnErrorObserver<R> implements Command2.CommandCallback<R> {

    @Override
    public void onCancelled() {
        // do nothing
    }

    @Override
    public void onError(Exception e) {
        throw new RuntimeException(e);
    }
}
