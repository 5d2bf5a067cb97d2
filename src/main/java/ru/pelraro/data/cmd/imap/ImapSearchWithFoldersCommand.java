/*
 * Runs a server search over one folder or a set of folders and returns a page of matching messages
 * with a total count. The constructor builds the search term, and a search with no term finishes
 * at once with an empty result. Otherwise the folders come from the search itself or from a
 * database folder load; once the store is ready, a pre-search over those folders yields uids, and
 * a second search fetches the page given by offset and limit from them. The folders field is
 * shared by the constructor, the folder load and onStoreReady.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchMessagesResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

class ImapSearchWithFoldersCommand extends ImapCommandGroup {

    private final ImapSearchTermBuilder visitor;
    private final MailboxSearch search;
    private final int limit;
    private final int offset;

    private List<MailBoxFolder> folders;

    public ImapSearchWithFoldersCommand(Context context, MailboxContext mailContext, int offset, int limit, MailboxSearch search) {
        super(context, MailboxUtils.getLogin(mailContext), MailboxUtils.toServerApi(mailContext));
        this.offset = offset;
        this.limit = limit;
        this.search = search;
        // The builder returned by acceptVisitor supplies both the term and any folder the search
        // named.
        visitor = search.acceptVisitor(new ImapSearchTermBuilder());

        if (visitor.getTerm() != null) {
            if (visitor.hasFolder()) {
                // A folder named in the search limits the search to it and needs no database load.
                folders = Collections.singletonList(visitor.getFolder());
            } else {
                // Queued at the front, ahead of the commands already queued, so the folder list is
                // in place when the pre-search is built.
                addCommandAtFront(new LoadFolders(context, mailContext.getProfile().getLogin()));
            }
        } else {
            // nothing to search for: finish with an empty result
            removeAllCommands();
            // An empty message list with total 0; with all commands removed, nothing else runs.
            setSearchResult(new SearchMessagesResult(Collections.<MailMessage>emptyList(), 0, this.search));
        }
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T obj = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolders) {
            List<MailBoxFolder> folders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) obj).getList();
            // An empty or missing folder list aborts, since there is nothing to search in.
            if (folders != null && !folders.isEmpty()) {
                this.folders = filterFolders(folders);
            } else {
                abortWith(new CommandStatus.ERROR<Void>());
            }
        } else if (command instanceof ImapPreSearchCommand) {
            if (obj instanceof CommandStatus.OK) {
                // The pre-search's uids, with offset and limit, define the page the second search
                // loads; a non-OK pre-search queues nothing further.
                List uids = ((CommandStatus.OK<List>) obj).getData();
                ImapSearchCommand.Params params = new ImapSearchCommand.Params(offset, limit, uids);
                addCommand(new ImapSearchCommand(getStore(), params));
            }
        } else if (command instanceof ImapSearchCommand) {
            if (obj instanceof CommandStatus.OK) {
                ImapSearchCommand.Result result = ((CommandStatus.OK<ImapSearchCommand.Result>) obj).getData();
                // The total is passed on as the search reports it, apart from the page of
                // messages.
                int total = result.getTotal();
                List<MailMessage> messages = result.getMessages();
                setSearchResult(new SearchMessagesResult(messages, total, search));
            }
        }
        return obj;
    }

    private void setSearchResult(SearchMessagesResult result) {
        setResult(new CommandStatus.OK<SearchMessagesResult>(result));
    }

    private List<MailBoxFolder> filterFolders(List<MailBoxFolder> folders) {
        List<MailBoxFolder> result = new ArrayList<MailBoxFolder>(folders.size());
        for (MailBoxFolder folder : folders) {
            // folders with these ids are left out of the search
            if (folder.getId().longValue() != 950L
                    && folder.getId().longValue() != 500002L
                    && folder.getId().longValue() != 500009L) {
                result.add(folder);
            }
        }
        return result;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Uses the term built in the constructor and whichever folder list was set by this point.
        addCommand(new ImapPreSearchCommand(new ImapPreSearchCommand.Params(
                visitor.getTerm(), folders), store));
    }
}
