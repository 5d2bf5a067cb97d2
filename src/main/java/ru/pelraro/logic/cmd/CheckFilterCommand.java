/*
 * Checks the local database for existing filters with the same conditions as the given filter for
 * the account's login. The protected constructor can leave one filter id out of the check. The ids
 * found are stored for getExistingFilters, and hasError reports whether there are any. When the
 * check fails, existingFilters stays null and hasError returns false.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CheckFilterExisting;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class CheckFilterCommand extends AuthorizedCommandImpl {

    /**
     * Null until a successful check; after that it holds the ids of the matching filters, possibly
     * an empty list.
     */
    private List<String> existingFilters;

    public CheckFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters filter) {
        this(context, mailboxContext, filter, null);
    }

    protected CheckFilterCommand(Context context, MailboxContext mailboxContext, FilterParameters filter, String excludedFilterId) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // The login for the check comes from the context's profile, while the authorized group
        // uses MailboxUtils.getLogin.
        addCommand(new CheckFilterExisting(context, new CheckFilterExisting.CheckFilterExistingParams(mailboxContext.getProfile().getLogin(), filter, excludedFilterId)));
    }

    public List<String> getExistingFilters() {
        return existingFilters;
    }

    /**
     * Whether the check found filters with the same conditions already.
     */
    public boolean hasError() {
        return existingFilters != null && !existingFilters.isEmpty();
    }

    @Override
    @Nullable
    @CheckForNull
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof CheckFilterExisting && DatabaseCommand.isSuccess(result)) {
            // The response object is taken to be a list of filter id strings; an unsuccessful
            // check leaves the field unchanged.
            existingFilters = (List<String>) ((AsyncDbHandler.CommonResponse) result).getObj();
        } else if (command instanceof ApiStatus) {
            setResult(result);
        }

        return result;
    }
}
