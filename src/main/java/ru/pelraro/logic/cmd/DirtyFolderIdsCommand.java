/*
 * Finds messages in one folder marked dirty for a move and, when there are any, chains a move-flag
 * update for them. The constructor queues the database selection, and onExecuteCommand reads its
 * String[] result and appends the update command. That command reuses the account settings taken
 * from StateKeeper at construction.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.SelectDirtyIdsInFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;

class DirtyFolderIdsCommand extends MailboxCommand {

    private final Context context;
    private final MailboxContext dataSource;
    private final AccountSettings settings;

    public DirtyFolderIdsCommand(Context context, MailboxContext dataSource, long folderId) {
        this.context = context;
        this.dataSource = dataSource;
        settings = StateKeeper.from(this.context).getDaoFactory();
        addCommand(new SelectDirtyIdsInFolder<>(context,
                new SelectDirtyIdsInFolder.Params<>(dataSource, folderId, SelectDirtyIdsInFolder.DirtyType.MOVE)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Cancelled selections and null results add nothing; the response object is cast to
        // String[], and a null or empty array means no update is queued.
        if (!command.isCancelled()) {
            if (command instanceof SelectDirtyIdsInFolder && result != null) {
                String[] ids = (String[]) ((CommonResponse) result).getObj();
                if (ids != null && ids.length > 0) {
                    addCommand(createUpdateCommand(this.context, dataSource, ids));
                }
            }
        }
        return result;
    }

    private Command<?, ?> createUpdateCommand(Context context, MailboxContext dataSource, String[] ids) {
        // Folder id -1L makes UpdateMoveFlagCommand skip its folder lookup; the ids array must be
        // non-empty there, which the length check above ensures.
        return new UpdateMoveFlagCommand(context, dataSource, settings, -1L, 4, ids);
    }
}
