/*
 * Syncs filters from the server and stores them locally with their destination folder names filled
 * in. The constructor queues a local folder load. Its successful result fills the folders cache
 * and queues a server FolderListCommand. Any later OK status is read as a list of filters whose
 * destination folder ids are resolved against that cache before a MergeFilters command is queued.
 * If the local load fails, no server request is made.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFilters;
import ru.pelraro.data.cmd.server.FolderListCommand;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class FiltersSyncCommand extends ClassCommandFilter {

    /**
     * Cache of local folders, filled by the LoadFolders result and used only for name lookup; it
     * is filled before any filters arrive because the server request is queued only after the load
     * succeeds.
     */
    private List<MailBoxFolder> folders = new ArrayList<>();

    public FiltersSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, FolderListCommand.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        addCommand(new LoadFolders(context, getAccountLogin()));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        Object result = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolders && DatabaseCommand.isSuccess(result)) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            List<MailBoxFolder> retrievedFolders = response.getList();
            // A null list is treated as empty, so filters still sync but every destination name
            // resolves to null.
            folders.addAll(retrievedFolders != null ? retrievedFolders : Collections.<MailBoxFolder>emptyList());
            ServerCommandEmailParams params = new ServerCommandEmailParams(getAccountLogin(), getServerApi());
            addCommand(new FolderListCommand(getAppContext(), params));
        } else if (ApiStatus.statusOK(result) && result != null) {
            CommandStatus<?> listStatus = (CommandStatus<?>) result;
            List<Filter> data = (List<Filter>) listStatus.getData();
            resolveFolderNames(data);
            // The filters are copied into a new list before being handed to the merge chunk.
            MergeChunkToDb.ChunkParams<Filter> params = new MergeChunkToDb.ChunkParams<>(new ArrayList<>(data), getAccountLogin());
            addCommand(new MergeFilters(getAppContext(), params));
        }
        return (T) result;
    }

    private void resolveFolderNames(List<Filter> filters) {
        for (Filter filter : filters) {
            filter.setDestFolderName(findFolderName(filter.getDestFolder()));
        }
    }

    /**
     * Linear scan that returns the name of the first folder with a matching id, or null when none
     * matches; for example, destination id 7 with no cached folder 7 gives a null name.
     */
    private String findFolderName(long id) {
        for (MailBoxFolder folder : folders) {
            if (folder.getId() == id) {
                return folder.getName();
            }
        }
        return null;
    }
}
