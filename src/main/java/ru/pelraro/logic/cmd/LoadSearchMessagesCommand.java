/*
 * Loads server search results page by page and stores them. The first page command is queued in
 * the constructor. When a page command succeeds, handleServerResult tags the messages with a
 * MailboxSearch carrying the server total and adds them to the accumulated items. It then queues
 * either the next page, using the container the server returned, or a single merge of all
 * accumulated messages into the database. A failed page command only sets this command's result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeSearchMessages;
import ru.pelraro.data.cmd.server.PairedCollections;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class LoadSearchMessagesCommand extends AbstractLoadMailsCommand<MailMessage, MailboxSearch, MailboxSearch> {
    private final LoadMailsParams<MailboxSearch> params;
    private final int offset;
    private final int limit;
    /**
     * Passed to every search command created for this load.
     */
    private int mailboxId;

    public LoadSearchMessagesCommand(Context context, LoadMailsParams<MailboxSearch> params, int mailboxId, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
        this.mailboxId = mailboxId;
        this.params = params;
        offset = params.getOffset();
        limit = params.getLimit();
        // Queues the first page; later pages are queued from handleServerResult.
        prepareLoad();
    }

    @Override
    protected void prepareLoad() {
        addCommand(createMainCommand(params));
    }

    @Override
    boolean hasMoreItems(List<MailMessage> items, MailboxSearch container, int maxItems) {
        // Stops on an empty page, a page shorter than 100 (the last one), or once the accumulated
        // count reaches maxItems. With limit 250: after pages of 100 and 100 the count is 200 <
        // 250, so it continues; after a third page it is 300, so it stops.
        return items.size() > 0 && getAccumulatedItems().size() < maxItems && items.size() == 100;
    }

    @Override
    long getTotalCount() {
        return params.getContainerId().getServerItemsCount();
    }

    @Override
    Command<?, ?> createCommand(LoadMailsParams<MailboxSearch> params, RequestInitiator requestInitiator) {
        int calculatedOffset = params.getOffset();
        // Every page asks for 100 items from the same params offset; between pages only the
        // container and the accumulated count passed here change.
        return params.getMailboxContext().getTransport().createSearchCommand(getContext(), params.getMailboxContext(), calculatedOffset, 100, getAccumulatedItems().size(), mailboxId, params.getContainerId());
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailMessage>, MailMessage, Integer> buildMergeCommand(List<MailMessage> items, int pageNumber) {
        return new MergeSearchMessages(getContext(), new MergeMailItems.ContainerParams<>(items, params, pageNumber));
    }

    @Override
    protected  <V> V onExecuteCommand(Command<?, V> cmd, CommandContext cookie) throws JSONException {
        V result = super.onExecuteCommand(cmd, cookie);
        if (isMainSuccessful(cmd, result)) {
            // The OK data must be a SearchMessagesResult, since handleServerResult casts it to
            // one.
            PairedCollections state = (PairedCollections) ((CommandStatus.OK) result).getData();
            // This command's result follows the most recent page command.
            setResult(result);
            handleServerResult(state);
        } else if (isMainFailed(cmd, result)) {
            setResult(result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    void handleServerResult(PairedCollections<MailMessage, MailboxSearch> results) {
        SearchMessagesResult searchMessagesResult = (SearchMessagesResult) results;
        // A new MailboxSearch is built from the container id with this page's server count, and it
        // replaces the loaded items on each page.
        MailboxSearch mailboxSearch = new MailboxSearch(params.getContainerId());
        mailboxSearch.setServerItemsCount(searchMessagesResult.getServerItemsCount());
        setLoadedItems(Collections.singletonList(mailboxSearch));
        // Takes the first container, which SearchMessagesResult always supplies as its only one.
        MailboxSearch nextContainer = searchMessagesResult.getContainers().iterator().next();
        List<MailMessage> items = new ArrayList<>(results.getItems());
        attachSearchToMessages(items, mailboxSearch);
        // Must run before hasMoreItems, which counts the accumulated items including this page.
        addItems(items);
        if (hasMoreItems(items, nextContainer, limit)) {
            addCommand(createMainCommand(new LoadMailsParams<>(getLoadParams().getMailboxContext(), nextContainer, params.getOffset(), params.getLimit())));
        } else {
            // Merges all accumulated pages at once, using the offset captured at construction.
            addCommand(createMergeCommand(getAccumulatedItems(), offset));
        }
    }

    private void attachSearchToMessages(List<MailMessage> pageItems, MailboxSearch search) {
        for (MailMessage item : pageItems) {
            item.setMailboxSearch(search);
        }
    }

    @Override
    protected List<Command> createSubCommands(Collection<Long> threadIds, Collection<String> messageIds) {
        // Search loads queue no sub-commands for thread or message ids.
        return new ArrayList<>();
    }
}
