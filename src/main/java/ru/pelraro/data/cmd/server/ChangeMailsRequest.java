package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.Timestamp;

/**
 * Sends the local changes of some mails to the server: the subclass queues the select of the
 * changed mails; the ids found go to the server command the subclass makes, and once the server
 * took them the subclass clears their local flags. The result is the server command's (nothing is
 * sent when no mail changed).
 */
public abstract class ChangeMailsRequest<C extends Command<?, ? extends CommandStatus<?>>> extends AuthorizedCommandImpl {

    private final Context appContext;
    private final MailboxContext mailboxContext;
    private final boolean synchronizeFromNetwork;
    private C serverCommand;
    private String[] ids;

    public ChangeMailsRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.appContext = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.synchronizeFromNetwork = synchronizeFromNetwork;
    }

    protected abstract C createServerCommand(String... items);

    protected abstract void updateLocalFlags(String[] ids);

    public Context getAppContext() {
        return appContext;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    protected Timestamp getTimestamp() {
        return MailboxUtils.toServerApi(mailboxContext);
    }

    public boolean isSynchronizeFromNetwork() {
        return synchronizeFromNetwork;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof SelectChangedMailsCommand && result instanceof AsyncDbHandler.CommonResponse) {
            Object data = ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj();
            if (data instanceof SelectChangedMailsCommand.ChangedMessages) {
                List<String> changed = ((SelectChangedMailsCommand.ChangedMessages) data).getMessageIds();
                if (!changed.isEmpty()) {
                    ids = changed.toArray(new String[0]);
                    serverCommand = createServerCommand(ids);
                    addCommand(serverCommand);
                }
            }
        } else if (command == serverCommand) {
            setResult(result);
            if (result instanceof CommandStatus.OK) {
                updateLocalFlags(ids);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeMailsRequest<?> that = (ChangeMailsRequest<?>) o;
        return MailboxUtils.getLogin(mailboxContext).equals(MailboxUtils.getLogin(that.mailboxContext));
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + MailboxUtils.getLogin(mailboxContext).hashCode();
    }
}
