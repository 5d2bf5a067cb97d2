/*
 * Runs two sub-commands and captures their results in onExecuteCommand. A server recipients
 * request supplies items that become the folder suggestions, each given a computed search key. A
 * database query supplies the recent searches. Every sub-command result is passed back unchanged,
 * and callers read both lists through the SearchSuggestionsSource getters after execution.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.server.RecipientsServerRequest;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.MailboxFolderItem;
import ru.pelraro.utils.TextConverter;

/**
 * Gathers search suggestions from two sources: the server's recipient list, shown as folders, and
 * recent searches from the database.
 */
public class SearchSuggestionsCommand extends AuthorizedCommandImpl implements SearchSuggestionsSource {

    /**
     * Both lists start empty, so the getters return non-null values even before the sub-commands
     * finish or if they fail.
     */
    private List<MailboxFolderItem> folders = new ArrayList<>();
    private List<RecentMailboxSearch> recentSearches = new ArrayList<>();

    public SearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));

        // Login and server API come from the superclass, which the constructor call above filled
        // in.
        addCommand(new RecipientsServerRequest(context, new ServerCommandEmailParams(getLogin(), getServerApi())));
        // A null filter is passed to the recent-searches query.
        addCommand(new SelectRecentSearchesCommand(context, null));
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public List<MailboxFolderItem> getFolders() {
        return folders;
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public List<RecentMailboxSearch> getRecentSearches() {
        return recentSearches;
    }

    @Nullable
    @CheckForNull
    @Override
    protected  <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // Only an OK status is unpacked; on any other status folders keeps its empty or earlier
        // list.
        if (cmd instanceof RecipientsServerRequest && ApiStatus.statusOK(result)) {
            RecipientsServerRequest request = (RecipientsServerRequest) cmd;
            // The OK data is cast to RecipientList, so the request must deliver that type on
            // success.
            RecipientsServerRequest.RecipientList data = (RecipientsServerRequest.RecipientList) request.getOkData((CommandStatus) result);
            // The list is copied so that rewriting the folder titles does not change the request's
            // own data.
            folders = new ArrayList<>(data.getItems());
            updateFolderTitles();
        } else if (cmd instanceof SelectRecentSearchesCommand
                && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Replaced only when the result is a CommonResponse. Any other result keeps the
            // earlier list.
            recentSearches = response.getList();
        }
        return result;
    }

    /**
     * Walks the current folders list, so it must run after that list is replaced; each item's
     * account field is overwritten with the key.
     */
    private void updateFolderTitles() {
        for (MailboxFolderItem folderItem : folders) {
            // The search key is stored through setAccount, so matching runs against id and title
            // in both their raw and converted forms.
            folderItem.setAccount(buildSearchKey(folderItem.getId(), folderItem.getTitle()));
        }
    }

    // both values as they are, then both converted, in lower case
    private String buildSearchKey(String id, String title) {
        // id must not be null, since StringBuilder(String) rejects it. For id "Ann" and title
        // "Team", the key starts "annteam" and is followed by the converted forms. Lower-casing
        // uses the default locale.
        return new StringBuilder(id).append(title).append(TextConverter.getInstance().convert(id))
                .append(TextConverter.getInstance().convert(title)).toString().toLowerCase();
    }
}
