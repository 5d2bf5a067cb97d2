/*
 * The whole flow runs in onExecuteCommand. The result of the subclass's SelectChangedMailsCommand
 * yields the changed ids, which are kept in a field. They are either handed to
 * addMessagesFlagCommand at once, or wrapped by createRequestCommand and queued. When that request
 * ends, its status becomes the result, and only an OK status applies the local update with the
 * same ids.
 */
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

/**
 * Sends one kind of local message flag change to the server: the subclass queues the select of the
 * changed messages; their ids go to the request the subclass makes, and once the server took them
 * (or at once, when not synchronizing with the network) the subclass updates their local flags. The
 * flag is the one the transport hands its mark, spam and unsubscribe requests, which the mail sync
 * sets. The result is the request's.
 */
public abstract class SyncMessagesFlagRequest<C extends Command<?, ? extends CommandStatus<?>>> extends AuthorizedCommandImpl {

    private final Context appContext;
    private final MailboxContext mailboxContext;
    private final boolean synchronizeFromNetwork;
    /**
     * Null until a request is queued; compared by identity to pick out that request's result.
     */
    private C request;
    /**
     * The ids found by the select, kept so that the local update after the request uses exactly
     * the ids that were sent.
     */
    private String[] ids;

    public SyncMessagesFlagRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.appContext = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.synchronizeFromNetwork = synchronizeFromNetwork;
        // Nothing is sent until a changed message is found.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    /**
     * Called only when synchronizing with the network and after the select found at least one id.
     */
    protected abstract C createRequestCommand(String... messageIds);

    /**
     * Called with the same ids the select found, either after an OK request or directly when not
     * synchronizing.
     */
    protected abstract void addMessagesFlagCommand(String[] messageIds);

    public Context getAppContext() {
        return appContext;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Other results, or a select whose data is not ChangedMessages, are ignored here.
        if (command instanceof SelectChangedMailsCommand && result instanceof AsyncDbHandler.CommonResponse) {
            Object data = ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj();
            if (data instanceof SelectChangedMailsCommand.ChangedMessages) {
                List<String> changed = ((SelectChangedMailsCommand.ChangedMessages) data).getMessageIds();
                // An empty list stops the flow: there is no request and no local update, and the
                // result stays NOT_EXECUTED.
                if (!changed.isEmpty()) {
                    ids = changed.toArray(new String[0]);
                    // Without network sync the result also stays NOT_EXECUTED, even though the
                    // flags are updated locally.
                    if (!synchronizeFromNetwork) {
                        addMessagesFlagCommand(ids);
                    } else {
                        request = createRequestCommand(ids);
                        addCommand(request);
                    }
                }
            }
        } else if (command == request) {
            setResult(result);
            // A failed request leaves the local flags as they are.
            if (result instanceof CommandStatus.OK) {
                addMessagesFlagCommand(ids);
            }
        }
        return result;
    }
}
