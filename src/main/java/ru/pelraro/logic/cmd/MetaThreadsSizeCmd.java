/*
 * Works out where meta threads sit among mail items already loaded, and pairs that with a folder
 * count from the database. The constructor starts fetching threads from the shared meta-thread
 * provider. It queues a representation count when threads are enabled in settings and a plain
 * message count otherwise. When the count arrives, the threads are awaited and merged into a
 * MetaThreadsBatch, or the database exception becomes an ERROR status.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetMessagesSizeInFolderDbCmd;
import ru.pelraro.data.cmd.database.GetRepresentationsSizeInFolderDbCmd;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadsBatch;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ResultFuture;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class MetaThreadsSizeCmd<T extends MailItem<?>> extends MailboxCommand {

    /**
     * Obtained in the constructor and awaited only in buildSizedResult, after the count finishes.
     */
    private final ResultFuture<List<MetaThread>> threadsFuture;
    private final List<T> items;

    public MetaThreadsSizeCmd(@NonNull Context context, String accountName,
                              long folderId, List<T> items) {
        this.threadsFuture = CommonDataManager.getInstance(context).getMetaThreadProvider().getThreads();
        this.items = items;
        if (ThreadPreferenceActivity.isThreadsEnabled(context)) {
            GetRepresentationsSizeInFolderDbCmd.RepresentationsSizeParams params = new GetRepresentationsSizeInFolderDbCmd.RepresentationsSizeParams(
                    accountName, folderId);
            addCommand(new GetRepresentationsSizeInFolderDbCmd(context, params));
        } else {
            GetMessagesSizeInFolderDbCmd.MessagesSizeParams params = new GetMessagesSizeInFolderDbCmd.MessagesSizeParams(
                    accountName, folderId);
            addCommand(new GetMessagesSizeInFolderDbCmd(context, params));
        }
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) throws JSONException {
        final R result = super.onExecuteCommand(command, context);
        if ((command instanceof GetMessagesSizeInFolderDbCmd
                || command instanceof GetRepresentationsSizeInFolderDbCmd) && result instanceof AsyncDbHandler.CommonResponse) {
            final AsyncDbHandler.CommonResponse res = (AsyncDbHandler.CommonResponse) result;
            if (!res.hasException()) {
                MetaThreadsBatch metaThreadsBatch = buildSizedResult((Integer) res.getCount());
                setResult(new CommandStatus.OK<>(metaThreadsBatch));
            } else {
                setResult(new CommandStatus.ERROR<>(res.getException()));
            }

        }
        return result;
    }

    @Override
    protected void onDone() {
        super.onDone();
    }

    private MetaThreadsBatch buildSizedResult(int dbCountSize) {
        final List<MetaThread> metaThreads = getThreads();
        // Each entry is a position in the combined list of items and threads. For example, with
        // items whose ids are 9, 7, 5 and threads whose last ids are 8 and 6, thread 8 first fits
        // at item index 1, giving 0+1=1. Thread 6 fits at index 2, giving 1+2=3, which yields [9,
        // T8, 7, T6, 5].
        final List<Integer> sizes = new ArrayList<>(metaThreads.size());
        // position of each thread among the already loaded items
        int threadIter = 0;
        for (MetaThread metaThread : metaThreads) {
            // The scan resumes at the last matching index rather than past it, so several threads
            // can land before the same item.
            for ( ; threadIter < items.size(); threadIter++) {
                if (items.get(threadIter).getMailMessageId().compareTo(metaThread.getLastMessageId()) <= 0) {
                    sizes.add(sizes.size() + threadIter);
                    break;
                }
            }
        }
        // Threads left over once the items run out are appended at the end; with 3 items and 1
        // thread placed, the next two get positions 4 and 5.
        int missingThreads = metaThreads.size() - sizes.size();
        int startSize = items.size() + sizes.size();
        for (int i = 0; i < missingThreads; i++) {
            sizes.add(startSize + i);
        }
        return new MetaThreadsBatch(metaThreads, sizes, dbCountSize);
    }

    private List<MetaThread> getThreads() {
        try {
            return threadsFuture.get();
        } catch (Exception e) {
            // Any failure while getting the threads yields an empty list, so the batch then
            // carries no threads and no positions.
            return Collections.emptyList();
        }
    }

}
