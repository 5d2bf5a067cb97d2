/*
 * A raw CommandCallback that sorts a command's outcome. onDone chooses a handler by the status
 * class, while onCancelled and onError go straight to the cancel and error handlers. Each of them
 * first fetches the listener from the weak reference. Subclasses supply the three handlers and
 * choose L and R.
 */
package ru.pelraro.registration.ui;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Observes an auth or registration command and hands its status to a listener held weakly: an OK
 * status, an error (any other status, or the exception of a failed command) or a cancel. A listener
 * that has been collected gets nothing.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AuthResponseObserver<L, R> implements CommandResultFuture.CommandCallback {

    private final WeakReference<L> mListenerReference;

    public AuthResponseObserver(WeakReference<L> listenerReference) {
        mListenerReference = listenerReference;
    }

    @Override
    public void onDone(Object result) {
        L listener = mListenerReference.get();
        if (listener == null) {
            return;
        }
        // Anything that is not OK or CANCELLED, null included, goes to the error handler, cast
        // unchecked to R.
        if (result instanceof CommandStatus.OK) {
            handleOkResult(listener, (CommandStatus.OK) result);
        } else if (result instanceof CommandStatus.CANCELLED) {
            handleCancelled(listener);
        } else {
            handleErrorResponse(listener, (R) result);
        }
    }

    @Override
    public void onCancelled() {
        L listener = mListenerReference.get();
        if (listener != null) {
            handleCancelled(listener);
        }
    }

    @Override
    public void onError(Exception e) {
        L listener = mListenerReference.get();
        if (listener != null) {
            // The exception is wrapped in an ERROR status, so the handler sees the same shape as a
            // refused answer.
            handleErrorResponse(listener, (R) new CommandStatus.ERROR<>(e));
        }
    }

    protected abstract void handleOkResult(L listener, CommandStatus.OK result);

    protected abstract void handleErrorResponse(L listener, R result);

    protected abstract void handleCancelled(L listener);
}
