/*
 * Wraps one user edit command that sets the account's first and last name.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerCommandWrapper;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Changes the sender name of an account: the first and the last name go to the server in one
 * user edit.
 */
public class ChangeSenderCommand extends ServerCommandWrapper<UserEditCommand> {

    public ChangeSenderCommand(Context context, MailboxContext mailboxContext, String first, String second) {
        // The factory builds the edit for this mailbox; the wrapper runs it as a server command of
        // the same mailbox.
        super(context, mailboxContext, new UserEditCommandFactory(context, mailboxContext).createNameCommand(first, second));
    }
}
