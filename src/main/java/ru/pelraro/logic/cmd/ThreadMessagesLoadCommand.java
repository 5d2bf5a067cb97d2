/*
 * Applies the paged loader to the messages of one mail thread. LoadThread resolves the thread,
 * ThreadRequestCommand fetches pages using the local count, MergeThreadMessages merges the
 * messages and MergeThreads merges the loaded threads. Paging continues while the end of the next
 * page is below the thread's message count. Cleanup deletes messages relative to the last
 * accumulated one. createSubCommands fans out to other threads and to thread representations per
 * folder.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadThread;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeThreadMessages;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ThreadRequestCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.TaggedValue;

public class ThreadMessagesLoadCommand extends CheckNewItemsBase<MailMessage, String, MailThread> {

    @Override
    Command buildMergeCommand(List<MailMessage> messages, int offset) {
        return createMessagesMergeCommand(messages, offset);
    }

    @Override
    Command createContainersMergeCommand(List<MailThread> threadList) {
        return createThreadsMergeCommand(threadList);
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        return createDeleteObsoleteCommand();
    }

    public ThreadMessagesLoadCommand(Context context, LoadMailsParams<String> params) {
        super(context, params);
    }

    public ThreadMessagesLoadCommand(Context context, LoadMailsParams<String> params, RequestInitiator level) {
        super(context, params, level);
    }

    @Override
    boolean hasMoreItems(List<MailMessage> messages, MailThread containerItem, int offset) {
        // Receives the next offset plus the limit from the base. For example, next offset 60 and
        // limit 60 give 120, so a thread with 100 messages stops paging.
        return offset < getMessagesCount(containerItem);
    }

    @Override
    long getTotalCount() {
        return getMessagesCount(getContainerItem());
    }

    int getMessagesCount(MailThread thread) {
        return thread.getMessagesCount();
    }

    @Override
    protected List<Command> createSubCommands(Collection<Long> folders, Collection<String> threads) {
        // Threads start at offset 0 with limit 60, and this command's own params are skipped.
        // Folders are not checked; each gets a ThreadRepresentationHelper.
        List<Command> result = new ArrayList<>();
        for (String threadId : threads) {
            LoadMailsParams<String> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), threadId, 0, 60);
            if (!getLoadParams().equals(params)) {
                result.add(new ThreadMessagesLoadCommand(context, params));
            }
        }
        for (Long folder : folders) {
            LoadMailsParams<Long> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), folder, 0, 60);
            result.add(new ThreadRepresentationHelper(context, params));
        }
        return result;
    }

    @Override
    LoadEntity<String, MailThread> createLoadEntity(TaggedValue<String> params) {
        return new LoadThread(context, params);
    }

    @Override
    Command<?, ?> createCommand(LoadMailsParams<String> params, RequestInitiator level) {
        return new ThreadRequestCommand(context, new ThreadRequestCommand.Params(params, getLocalCount(), level));
    }

    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailMessage>, MailMessage, Integer> createMessagesMergeCommand(List<MailMessage> messages, int offset) {
        return new MergeThreadMessages(context, new MergeMailItems.ContainerParams<>(messages, getLoadParams(), offset));
    }

    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailThread>, ?, Integer> createThreadsMergeCommand(List<MailThread> threadList) {
        Collection<MailThreadRepresentation> representations = getContainerItem().getMailThreadRepresentations();
        // Uses the folder of the first representation in the collection's iteration order, or 0
        // when the thread has none. The merge takes getLoadedItems, not the threadList argument.
        long folderId = representations.size() > 0 ? representations.toArray(new MailThreadRepresentation[representations.size()])[0].getFolderId() : 0;
        return new MergeThreads(context,
                new MergeThreads.Params(getLoadedItems(), folderId, getLoadParams().getAccount(), false, false));
    }

    @Override
    Command<?, ?> createUpdateCommand(List<MailThread> containerItems) {
        // Thread loads have no counters-only update path; calling this throws.
        throw new UnsupportedOperationException();
    }

    DatabaseCommand<?, MailMessage, Integer> createDeleteObsoleteCommand() {
        // Requires at least one accumulated message. The last one anchors the delete, with the
        // "mail_thread_id" key.
        MailMessage lastItem = getAccumulatedItems().get(getAccumulatedItems().size() - 1);
        return new DeleteObsoleteMessages(context,
                new DeleteObsoleteMessages.Params<>(getLoadParams(), lastItem.getId(), "mail_thread_id"));
    }

    @Override
    protected void setItemTimestamp(MailThread containerItem, long serverLastModified) {
        // Set on the first page from the server's last-modified time. createNextParams reads it
        // back through getItemTimestamp.
        containerItem.setLastModified(serverLastModified);
    }

    @Override
    protected long getItemTimestamp(MailThread containerItem) {
        return containerItem.getLastModified();
    }

    @Override
    int getNextOffset() {
        // Keeps the offset between 0 and the thread's message count minus 1. A base offset of 120
        // for a 100-message thread gives 99.
        return Math.max(Math.min(super.getNextOffset(), getMessagesCount(getContainerItem()) - 1), 0);
    }
}
