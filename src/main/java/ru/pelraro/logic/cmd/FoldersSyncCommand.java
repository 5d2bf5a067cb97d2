/*
 * Makes sure a local folder list exists, fetching it from the server only when the database has
 * none. The constructor queues a local folder load. If that load yields no response or an empty
 * list, a load command from the mailbox transport is queued and remembered. When that remembered
 * command returns OK with changed data, its folders are merged into the database; a NOT_MODIFIED
 * or failed status leaves the database unchanged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class FoldersSyncCommand extends AuthorizedCommandImpl {

    private final MailboxContext accountInfo;
    /**
     * Holds the transport load command so its result can be told apart, by identity, from other
     * queued commands; stays null unless the local list is found empty.
     */
    private Command<?, ?> currentCommand;

    public FoldersSyncCommand(Context context, MailboxContext accountInfo) {
        super(context, MailboxUtils.getLogin(accountInfo), MailboxUtils.toServerApi(accountInfo));
        this.accountInfo = accountInfo;
        LoadFolders cmd = new LoadFolders(context, getAccountLogin());
        addCommand(cmd);
    }

    @SuppressWarnings("unchecked")
    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        Object t = super.onExecuteCommand(command, context);
        if (command instanceof LoadFolders) {
            AsyncDbHandler.CommonResponse r = (AsyncDbHandler.CommonResponse) t;
            // If the database already holds folders, nothing further is queued and the local list
            // is used as is.
            if (r == null || isNullOrEmpty(r.getList())) {
                currentCommand = accountInfo.getTransport().createLoadFoldersCommand(getContext(), accountInfo);
                addCommand(currentCommand);
            }
        } else if (command == currentCommand) {
            if(ApiStatus.statusOK(t) && !isNotModified(t)) {
                // we have some new folders
                List<MailBoxFolder> list = ((CommandStatus.OK<List<MailBoxFolder>>)t).getData();
                // The server list is copied into a new list for the merge chunk.
                addCommand(new MergeFolders(getContext(), new MergeChunkToDb.ChunkParams<>(new ArrayList<>(list), getAccountLogin())));

            }
        }
        return (T) t;
    }

    private static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    private boolean isNotModified(Object response) {
        return response instanceof CommandStatus.NOT_MODIFIED;
    }

}
