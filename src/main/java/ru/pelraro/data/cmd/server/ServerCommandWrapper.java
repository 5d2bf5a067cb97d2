/*
 * Wraps one command as the only sub-command queued by the constructor. onExecuteCommand matches it
 * by identity and makes its result the wrapper's; results of other sub-commands that a subclass
 * adds only pass through. Subclasses reach the wrapped command and the application context through
 * the getters.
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
 * Runs one server command of a mailbox under the mailbox's authorization; the result is the
 * command's unless a subclass sets another after it.
 */
@SuppressWarnings("rawtypes")
public class ServerCommandWrapper<C extends Command> extends AuthorizedCommandImpl {

    private final Context appContext;
    private final C command;

    public ServerCommandWrapper(Context context, MailboxContext mailboxContext, C command) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.appContext = context.getApplicationContext();
        this.command = command;
        // Queued at construction, so the wrapped command runs without any further call.
        addCommand(command);
    }

    public C getCommand() {
        return command;
    }

    public Context getAppContext() {
        return appContext;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        if (cmd == command) {
            // Set as soon as the wrapped command ends. A subclass that calls super first can still
            // replace it with a later setResult.
            setResult(result);
        }
        return result;
    }
}
