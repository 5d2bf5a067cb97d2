/*
 * Walks a folder's threads one at a time and loads messages from the server for threads whose
 * local copy holds fewer messages than the thread reports. The constructor queues a read of up to
 * twenty threads, and the result fills a queue. Each step takes the next thread as current, counts
 * its stored messages, and either loads its first twenty messages or moves on. Progress comes only
 * from onExecuteCommand reacting to finished commands, so the current thread and the queue are
 * state shared between steps, and threads are handled strictly in queue order.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadMessagesInFolderDbCmd;
import ru.pelraro.data.cmd.database.SelectThreadsInFolderDbCmd;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.ThreadRepresentationHelper;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

public class ThreadMessagesPrefetch extends PrefetchCommand {

    private static final int MESSAGES_COUNT_PER_REQUEST = 20;
    /**
     * Thread whose stored-message count is being checked; each advanceQueue call that finds a
     * thread replaces it.
     */
    private MailThreadRepresentation currentThread;
    private final Queue<MailThreadRepresentation> pendingThreads = new LinkedList<MailThreadRepresentation>();

    public ThreadMessagesPrefetch(Context context, MailboxContext params) {
        super(context, params);
        // Reads the threads of the folder given by the account id, at most
        // MESSAGES_COUNT_PER_REQUEST of them.
        addCommand(new SelectThreadsInFolderDbCmd(context, new SelectThreadsInFolderDbCmd.FolderThreadsParams(params.getAccountId(), params.getProfile().getLogin(), MESSAGES_COUNT_PER_REQUEST)));
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        Object response = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof SelectThreadsInFolderDbCmd && response != null) {
            AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
            List<MailThreadRepresentation> threads = result.getList();
            if(threads != null) {
                // A null list adds nothing; an empty list leaves the queue empty, so advanceQueue
                // queues nothing.
                pendingThreads.addAll(threads);
                advanceQueue();
            }
        } else if (cmd instanceof CountThreadMessagesInFolderDbCmd && response != null) {
            AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
            // Loads only when fewer than twenty messages are stored and the thread reports more
            // than are stored. For example, 5 stored of 8 loads, while 8 of 8, or 25 stored, moves
            // on to the next thread.
            if (!(result.getCount() < MESSAGES_COUNT_PER_REQUEST && currentThread.getMessagesCount() > result.getCount())) {
                advanceQueue();
            } else {
                loadMessagesForCurrentThread();
            }
        } else if (cmd instanceof ThreadRepresentationHelper) {
            // When a ThreadRepresentationHelper command finishes, the walk moves to the next
            // thread.
            advanceQueue();
        }
        return (T) response;
    }

    private void loadMessagesForCurrentThread() {
        // Loads the current thread from offset 0 with a page of twenty, as a background request.
        LoadMailsParams params = new LoadMailsParams<>(getParams(), currentThread.getMailThread().getId(), 0, MESSAGES_COUNT_PER_REQUEST);
        addCommand(SyncCommandBuilder.getInstance(context).withRequestInitiator(RequestInitiator.BACKGROUND).createFolderLoadCommand(params));
    }

    private void advanceQueue() {
        if(!pendingThreads.isEmpty()) {
            currentThread = pendingThreads.poll();
            // A thread that reports zero messages is taken off the queue without queuing a count
            // command.
            if (currentThread.getMessagesCount() > 0) {
                addCommand(new CountThreadMessagesInFolderDbCmd(context, new CountThreadMessagesInFolderDbCmd.ThreadMessagesFolderParams(getLogin(), currentThread.getMailThread().getId(), currentThread.getFolderId())));
            }
        }
    }
}
