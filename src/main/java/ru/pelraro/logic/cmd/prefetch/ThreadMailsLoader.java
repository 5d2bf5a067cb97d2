/*
 * Collects the messages of several threads into one sorted list. The constructor queues a query
 * for the first threads of a folder. Each returned thread is then queried for its messages
 * strictly one at a time, using a command the subclass creates. The collected messages are sorted
 * unread-first and returned from onExecute.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.cmd.database.SelectThreadsInFolderDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public abstract class ThreadMailsLoader extends MailboxCommand {

    /**
     * Accumulates messages from every thread query. The same list object is sorted and then
     * returned as the result.
     */
    private final List<MailMessage> collectedMails = new ArrayList<>();
    /**
     * Holds the threads not yet queried. Each is taken from the head when its message query is
     * queued.
     */
    private final Queue<MailThreadRepresentation> pendingThreads = new LinkedList<>();
    private final MailboxContext accountInfo;
    private final Context context;


    public ThreadMailsLoader(MailboxContext accountInfo, Context context) {
        this.accountInfo = accountInfo;
        this.context = context;
        // The folder-thread query receives the account id, the profile login and 20.
        addCommand(new SelectThreadsInFolderDbCmd(context, new SelectThreadsInFolderDbCmd.FolderThreadsParams(
                accountInfo.getAccountId(), accountInfo.getProfile().getLogin(), 20)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof SelectThreadsInFolderDbCmd && result != null) {
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, Long> response = (AsyncDbHandler.CommonResponse) result;
            // An empty or null thread list queues nothing more, so the result is an empty list.
            if (response.getList() != null && response.getList().size() > 0) {
                pendingThreads.addAll(response.getList());
                loadNextThread();
            }
        } else if (cmd instanceof SelectMessagesInThreadDbCmd) {
            AsyncDbHandler.CommonResponse<MailMessage, String> response = (AsyncDbHandler.CommonResponse) result;
            // A null response or list adds nothing, but the chain still moves on to the next
            // thread.
            if (response != null && response.getList() != null) {
                collectedMails.addAll(response.getList());
            }
            loadNextThread();
        }
        return result;
    }

    @Override
    protected Object onExecute(CommandContext context) {
        // Sorting happens after super.onExecute returns, and the list is handed back as the
        // command result.
        super.onExecute(context);
        sortMails();
        return collectedMails;
    }

    private void sortMails() {
        // The account id is passed as the comparator's folder id, so messages whose folder id
        // equals it sort ahead of others with the same read state.
        Collections.sort(collectedMails, new UnreadFirstMailsComparator(getAccountInfo().getAccountId()));
    }

    private void loadNextThread() {
        if (!pendingThreads.isEmpty()) {
            // The message query uses the profile login, the id of the polled thread's mail thread,
            // and 20.
            addCommand(createThreadMessagesCmd(new SelectMessagesInThreadDbCmd.Params(
                    accountInfo.getProfile().getLogin(), pendingThreads.poll().getMailThread().getId(), 20)));
        }
    }

    public Context getContext() {
        return context;
    }

    public MailboxContext getAccountInfo() {
        return accountInfo;
    }

    @NonNull
    protected abstract SelectMessagesInThreadDbCmd createThreadMessagesCmd(SelectMessagesInThreadDbCmd.Params params);

}
