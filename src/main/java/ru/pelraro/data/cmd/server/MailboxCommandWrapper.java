/*
 * Runs one command for a mailbox through the authorized-command machinery, built from the
 * mailbox's login and server API. The constructor registers the command as the wrapper's child.
 * onExecuteCommand copies that command's non-null result onto the wrapper.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Runs one server command of a mailbox under the mailbox's authorization (so a lapsed session is
 * renewed and the command retried); the result is the command's.
 */
public class MailboxCommandWrapper extends AuthorizedCommandImpl {

    private final Command<?, ?> command;

    public MailboxCommandWrapper(Context context, MailboxContext mailboxContext, Command<?, ?> command) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.command = command;
        // Registers the wrapped command so the base class runs it.
        addCommand(command);
    }

    public Command<?, ?> getCommand() {
        return command;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // A cancelled or failed command gives no result: the status it ended with stays.
        if (cmd == command && result != null) {
            setResult(result);
        }
        return result;
    }
}
