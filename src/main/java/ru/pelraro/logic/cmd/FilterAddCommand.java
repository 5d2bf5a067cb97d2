/*
 * Adds a filter after the checks that the CheckFilterCommand superclass queues. It watches the add
 * result for a server rejection marked "over_limit" and keeps that in a flag, which callers can
 * read through isOverLimit once execution is done.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.AddFilterCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class FilterAddCommand extends CheckFilterCommand {

    /**
     * False until the AddFilterCommand result is an ERROR whose data is the string "over_limit".
     */
    private boolean overLimit;

    public FilterAddCommand(Context context, MailboxContext mailbox, FilterParameters params) {
        super(context, mailbox, params);
        String login = MailboxUtils.getLogin(mailbox);
        Timestamp timestamp = MailboxUtils.toServerApi(mailbox);
        // Queued after whatever the superclass constructor queued, so the add runs last.
        addCommand(new AddFilterCommand(context, new AddFilterCommand.Params(login, timestamp, params)));
    }

    public boolean isOverLimit() {
        return overLimit;
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof AddFilterCommand && result instanceof CommandStatus.ERROR) {
            CommandStatus.ERROR error = (CommandStatus.ERROR) result;
            // Any other error data leaves the flag false; the error result is still returned
            // unchanged.
            if (error.getData() instanceof String && ((String) error.getData()).equals("over_limit")) {
                overLimit = true;
            }
        }
        return result;
    }
}
