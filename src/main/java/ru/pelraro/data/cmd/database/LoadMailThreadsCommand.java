/*
 * Loads one page of a mail folder as messages, thread representations and, optionally, meta
 * threads, then merges them into a single list. The constructor queues the loaders, and each one's
 * list is captured as it finishes. Once nothing else is queued, a MailListMergeCommand is added,
 * and its output size, less the requested offset, becomes the result count. All of this runs
 * inside one object cache batch.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MailListMergeCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class LoadMailThreadsCommand extends MailboxCommand {

    @Nullable
    private List<MailMessage> messages;

    @Nullable
    private List<MailThreadRepresentation> threads;

    @Nullable
    private List<MetaThread> metaThreads;

    private final Context context;
    private final LoadMailsParams<Long> params;
    private final LoadMailsParams<Long> pageParams;

    public LoadMailThreadsCommand(Context context, LoadMailsParams<Long> params, boolean withMetaThreads) {
        this.context = context;
        this.params = params;
        // The page is reloaded from the start: offset 0 and limit offset + limit. A request for
        // offset 20, limit 20 loads the first 40 items, so the merge sees every item before the
        // page.
        this.pageParams = new LoadMailsParams<>(
                params, 0, params.getOffset() + params.getLimit());

        boolean isThreadEnabled = MailBoxFolder.isThreadEnabled(pageParams.getContainerId());

        // Plain messages are loaded when the account has thread mode off or the folder does not
        // support threads. A thread-capable folder with the preference off therefore queues both
        // loaders.
        if (!ThreadPreferenceActivity.isThreadModeEnabled(context, pageParams.getAccount()) || !isThreadEnabled) {
            addCommand(new LoadMails(context, pageParams));
        }

        if (isThreadEnabled) {
            addCommand(new LoadThreadRepresentations(context, pageParams));
        }

        if (withMetaThreads) {
            addCommand(new LoadMetaThreadsDbCmd(context, new LoadMetaThreadsDbCmd.LoadMetaThreadsParams(pageParams.getAccount())));
        }

        // Result starts as a count of 0, so the command still reports a count if the merge never
        // sets one.
        setResult(new AsyncDbHandler.CommonResponse<>(0));
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        CacheManager cacheManager = CommonDataManager.getInstance(this.context).getObjectCache();
        try {
            // Batching covers every subcommand, and endBatch runs in finally, so the batch closes
            // even when a subcommand throws.
            cacheManager.beginBatch();

            return super.onExecute(context);
        } finally {
            cacheManager.endBatch();
        }
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext context) throws JSONException {
        R result = super.onExecuteCommand(cmd, context);
        // Each loader's list is read from its own stored result; a null or failed response is kept
        // as null, and nonNullList later turns it into an empty list.
        if (cmd instanceof DatabaseCommand) {
            if (cmd instanceof LoadMails) {
                messages = extractResult((AsyncDbHandler.CommonResponse) ((LoadMails) cmd).getResult());
            } else if (cmd instanceof LoadThreadRepresentations) {
                threads = extractResult((AsyncDbHandler.CommonResponse) ((LoadThreadRepresentations) cmd).getResult());
            } else if (cmd instanceof LoadMetaThreadsDbCmd) {
                metaThreads = extractResult((AsyncDbHandler.CommonResponse) ((LoadMetaThreadsDbCmd) cmd).getResult());
            }
        }
        if (cmd instanceof MailListMergeCommand) {
            // The merge returns the full list from offset 0; only items past the requested offset
            // count as new: 35 merged with offset 20 gives 15, and 10 with offset 20 gives 0.
            int count = countNewItems((List) result);
            setResult(new AsyncDbHandler.CommonResponse<>(count));
        } else if (!hasMoreCommands()) {
            // Added only after the last loader has finished, so all three lists are final. Once
            // the merge runs, the first branch applies and no second merge is queued.
            addCommand(new MailListMergeCommand(
                    new MailListMergeCommand.MailListParams(
                            nonNullList(messages),
                            nonNullList(threads),
                            nonNullList(metaThreads),
                            params.getContainerId(),
                            pageParams.getLimit())));
        }

        return result;
    }

    @Nullable
    private <T> List<T> extractResult(AsyncDbHandler.CommonResponse<T, ?> result) {
        return result == null || result.hasException() ? null : result.getList();
    }

    @NonNull
    private <T> List<T> nonNullList(@Nullable List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    private int countNewItems(List result) {
        int count = result == null ? 0 : Math.max(result.size() - params.getOffset(), 0);
        return count;
    }
}
