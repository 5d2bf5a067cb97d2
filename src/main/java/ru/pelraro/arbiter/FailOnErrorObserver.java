/*
 * Command callback base that ignores cancellation and rethrows any error wrapped in a
 * RuntimeException, leaving onDone to subclasses.
 */
package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.CommandResultFuture;

public abstract class FailOnErrorObserver<R> implements CommandResultFuture.CommandCallback<R> {

    @Override
    public void onCancelled() {
        // do nothing
    }

    @Override
    public void onError(Exception e) {
        throw new RuntimeException(e);
    }
}
