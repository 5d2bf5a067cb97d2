/*
 * Logs into a folder and then resets that folder's last-modified data locally. The constructor
 * queues a login command built by the mailbox transport. When either login implementation reports
 * OK, a DropLastModifiedCommand for the strategy's folder id, tagged with the account login, is
 * queued. If that database step reports a count other than one, the chain's result becomes ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DropLastModifiedCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;

public class FolderLoginChainCommand extends ClassCommandFilter {

    private final AccessRule loginStrategy;

    public FolderLoginChainCommand(Context context, MailboxContext mailboxContext, AccessRule loginStrategy) {
        super(context, new Class[]{FolderLoginCommandImpl.class, FolderLoginCommandLegacyImpl.class},
                MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.loginStrategy = loginStrategy;

        addCommand(mailboxContext.getTransport().createFolderLoginCommand(context, mailboxContext, loginStrategy));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        Object t = super.onExecuteCommand(command, context);
        // Either login implementation counts here; a login without an OK status queues nothing
        // further, so the stored data stays as it was.
        if ((command instanceof FolderLoginCommandLegacyImpl || command instanceof FolderLoginCommandImpl) &&
                ApiStatus.statusOK(t)) {
            TaggedValue value = new TaggedValue<>(loginStrategy.getFolderId(), getAccountLogin());
            DropLastModifiedCommand dropCmd = new DropLastModifiedCommand(getAppContext(), value);
            addCommand(dropCmd);
        } else if (command instanceof DropLastModifiedCommand) {
            // A count of exactly one is required: zero or more than one sets ERROR, while a null
            // response leaves the result untouched.
            if (t != null && ((AsyncDbHandler.CommonResponse) t).getCount() != 1) {
                setResult(new CommandStatus.ERROR<>());
            }
        }

        return (T) t;
    }
}
