/*
 * An authorized command that takes its login and server API from a mailbox context. It relays
 * progress updates to a listener supplied at construction, and that listener may be null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class ProgressForwardingCommand<T> extends AuthorizedCommandImpl implements ProgressListener<T> {

    private final ProgressListener<T> progressListener;

    @SuppressWarnings("deprecation")
    public ProgressForwardingCommand(Context context, MailboxContext mailboxContext, boolean dataStore, ProgressListener<T> progressListener) {
        super(context, dataStore, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.progressListener = progressListener;
    }

    @Override
    public void updateProgress(T t) {
        // With a null listener, updates are simply dropped, so callers that don't track progress
        // can pass null.
        if (progressListener != null) {
            progressListener.updateProgress(t);
        }
    }

}
