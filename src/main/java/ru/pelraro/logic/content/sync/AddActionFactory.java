/*
 * Builds the command that performs an action for a session, from parameters of type P.
 */
package ru.pelraro.logic.content.sync;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;

public interface AddActionFactory<P> {
    Command<?, ?> createAction(Context context, MailboxContext session, P params);
}
