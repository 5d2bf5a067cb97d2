/*
 * Rebuilds the locally stored push-filter list through a chain of commands, where each finished
 * step queues the next one in onExecuteCommand. ThreadRepresentationHelper runs first, and its
 * entities seed the shared pushFilters list. Then folders from every account are loaded and
 * appended as FOLDER filters. Next the list is compared with the database, and only if they differ
 * is it saved, after which observers of the push-filter URI are notified.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetFoldersMultiaccCommand;
import ru.pelraro.data.cmd.database.pushfilters.CheckDiffInPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.SaveNewPushFilterItemsDbCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateLocalPushSettingsCmd")
public class UpdateLocalPushSettingsCommand extends ClassCommandFilter {

    /**
     * Accumulates entities across the steps of the chain, so each step sees what the earlier ones
     * added. The same instance is handed to the diff and save commands.
     */
    private final List<PushFilterEntity> pushFilters = new ArrayList<>();

    public UpdateLocalPushSettingsCommand(Context context, ru.pelraro.logic.content.MailboxContext mailboxContext) {
        super(context, ThreadRepresentationHelper.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        BaseParams params = new BaseParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // Only the first step is queued here; the rest are added as results arrive.
        addCommand(new ThreadRepresentationHelper(context, params));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        // Runs the command first, then dispatches on its type to queue the next step. A command of
        // any other type adds nothing.
        T commandResult = super.onExecuteCommand(cmd, context);
        if (cmd instanceof ThreadRepresentationHelper) {
            handlePushFilterStatus((CommandStatus)commandResult);
        } else if (cmd instanceof GetFoldersMultiaccCommand) {
            handleFolders((AsyncDbHandler.CommonResponse)commandResult);
        } else if (cmd instanceof CheckDiffInPushFilterDbCommand) {
            handleDiffResult((AsyncDbHandler.CommonResponse)commandResult);
        } else if (cmd instanceof SaveNewPushFilterItemsDbCommand) {
            notifyPushFilterChanged();
        }
        return commandResult;
    }

    private void handlePushFilterStatus(CommandStatus status) {
        if (status instanceof CommandStatus.OK) {
            List<PushFilterEntity> commandResult = ((CommandStatus.OK<List<PushFilterEntity>>) status).getData();
            pushFilters.addAll(commandResult);
        }
        // The folder query is queued even when the status is not OK, so folders are still
        // collected when the filter request fails.
        addCommand(new GetFoldersMultiaccCommand(getAppContext()));
    }

    private void handleFolders(AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> response) {
        final List<MailBoxFolder> list = response.getList();
        // A failed or empty folder query adds nothing, but the diff check is still queued with
        // whatever was collected.
        if (list != null && DatabaseCommand.isSuccess(response)) {
            for (MailBoxFolder folder : list) {
                pushFilters.add(new PushFilterEntity(folder.getId(), PushFilter.Type.FOLDER, folder.getAccountName(), folder.getName(getAppContext())));
            }
        }
        addCommand(new CheckDiffInPushFilterDbCommand(getAppContext(), pushFilters));
    }

    private void handleDiffResult(AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> response) {
        boolean isDiff = (Boolean) response.getObj();
        // When nothing differs, the chain ends here with no save and no notification.
        if (isDiff) {
            addCommand(new SaveNewPushFilterItemsDbCommand(getAppContext(), pushFilters));
        }
    }

    private void notifyPushFilterChanged() {
        // Builds the notified URI by appending the encoded segment push_filter_item to
        // PushFilterEntity.CONTENT_URI.
        final Uri uri = PushFilterEntity.CONTENT_URI.buildUpon().appendEncodedPath("push_filter_item").build();
        CommonDataManager.getInstance(getAppContext()).notifyUriChanged(uri);
    }
}
