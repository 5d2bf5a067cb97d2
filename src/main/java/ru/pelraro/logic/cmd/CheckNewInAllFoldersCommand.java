package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.cmd.database.metathreads.UpdateMetaThreadsDbCmd;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.cmd.server.ExpiringCollections;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewInAllFolders")
public abstract class CheckNewInAllFoldersCommand<T extends Identifier<String>> extends CheckNewItemsBase<T, Long, MailBoxFolder> {

    private static final Log log = Log.getLog(CheckNewInAllFoldersCommand.class);
    private List<MailBoxFolder> folders = new LinkedList<>();

    public CheckNewInAllFoldersCommand(Context context, LoadMailsParams<Long> loadMailsParams) {
        super(context, loadMailsParams);
    }

    public CheckNewInAllFoldersCommand(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator initiator) {
        super(context, loadMailsParams, initiator);
    }

    @Override
    protected void onDone() {
        // Unread totals are recounted only after a successful, modified load that produced
        // folders.
        if (!isCancelled() && isResultOk() && !isNotModified() && folders.size() > 0) {
            int unreadCount = CommonDataManager.getInstance(getContext()).countUnreadMessages(folders);
            CommonDataManager.getInstance(getContext()).updateUnreadCount(context, getLoadParams().getAccount(), unreadCount);
            log.d("Total unread for " + getLoadParams().getAccount() + " - " + unreadCount);
        }
        // Runs after the unread update so the base completion logging comes last.
        super.onDone();
    }

    protected void setFolders(List<MailBoxFolder> folders) {
        this.folders = folders;
    }

    /**
     * Folders the merge found changed; their unread counts go into the total recounted when done.
     */
    void addChangedFolders(Collection<MailBoxFolder> changed) {
        List<MailBoxFolder> all = new LinkedList<>(folders);
        all.addAll(changed);
        folders = all;
    }

    @Override
    protected void setItemTimestamp(MailBoxFolder folder, long lastModified) {
        folder.setServerLastModified(lastModified);
    }

    @Override
    void handleLoadResult(ExpiringCollections<T, MailBoxFolder> result) {
        super.handleLoadResult(result);
        if (result instanceof BatchSmartStatusCommand.SmartStatusResult && shouldResetUnreadCounter()) {
            addUpdateMetaThreadsCommand();
        }
    }

    private boolean shouldResetUnreadCounter() {
        MailBoxFolder folder = getContainerItem();
        // Only system folders reset the counter, and only for a known user who asked for it.
        return folder != null && folder.isSystem() && getLoadParams().isUserKnown() && getLoadParams().shouldResetNewEmailsCounter();
    }

    private void addUpdateMetaThreadsCommand() {
        // Only the first page updates meta threads; later pages would repeat the update.
        if (getLoadParams().getOffset() == 0) {
            UpdateMetaThreadsDbCmd.UpdateMetaThreadsParams params = new UpdateMetaThreadsDbCmd.UpdateMetaThreadsParams(getAccount(),
                    getLoadParams().getContainerId());
            addCommand(new UpdateMetaThreadsDbCmd(getContext(), params));
        }
    }

}
