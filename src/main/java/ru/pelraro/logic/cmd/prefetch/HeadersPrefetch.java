/*
 * Prefetch that first counts the messages stored for one folder. If the count succeeded and fewer
 * than twenty are stored, it queues the mailbox's prefetch commands to load the first twenty. The
 * constructor queues the count, and onExecuteCommand reacts to each finished command by appending
 * follow-ups. For a sync command it returns null when cancelled or when the server status is not
 * OK.
 */
package ru.pelraro.logic.cmd.prefetch;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.prefetch.MailboxPrefetchCommands;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag="HeadersPrefetch", logLevel = Level.I)
public class HeadersPrefetch extends PrefetchCommand {

    /**
     * A folder holding fewer stored messages than this is topped up; for example, a count of 12
     * triggers loading, while 20 does not.
     */
    private static final int LOAD_THRESHOLD = 20;
    private static final int LOAD_MAILS_COUNT = 20;
    private static final Log log = Log.getLog(HeadersPrefetch.class);
    /**
     * Folder chosen by the caller, kept apart from the base class's folder id, which comes from
     * the account id.
     */
    private final long folderId2;

    public HeadersPrefetch(CommonDataManager manager, MailboxContext params, long currentSelectionId) {
        super(manager, params);
        folderId2 = currentSelectionId;
        addCommand(new MessagesCountInFolderCommand(manager.getContext(), new TaggedValue<Long>(folderId2, params.getProfile().getLogin())));
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    @CheckForNull
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        Object response = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof MessagesCountInFolderCommand) {
            AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
            // Loading needs a non-null result, a count below the threshold and no exception.
            if (result != null && result.getCount() < LOAD_THRESHOLD && result.getException() == null) {
                // Loads from offset 0 with a page of LOAD_MAILS_COUNT messages.
                LoadMailsParams params = new LoadMailsParams<Long>(getParams(), folderId2, 0, LOAD_MAILS_COUNT);
                // Every command built for these params is appended to this chain; after cancelAll,
                // addCommand drops them.
                for (Object command : new MailboxPrefetchCommands(context, getParams()).createCommands(params)) {
                    addCommand((Command<?, ?>) command);
                }
            }
        } else if (cmd instanceof SyncMessagesCommand) {
            // For a cancelled or failed sync this returns null instead of the server response.
            if (isCancelled() || !ApiStatus.statusOK(response)) {
                return null;
            }
        }
        return (T) response;
    }
}
