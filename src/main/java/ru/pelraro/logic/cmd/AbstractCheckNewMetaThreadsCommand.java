package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.MergeMetaThreads;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.ExpiringCollections;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;

/**
 * Adds meta-thread merging and unread-state updates to the all-folders check.
 */
public abstract class AbstractCheckNewMetaThreadsCommand<T extends Identifier<String>> extends CheckNewInAllFoldersCommand<T> {

    public AbstractCheckNewMetaThreadsCommand(Context context, LoadMailsParams<Long> loadMailsParams) {
        super(context, loadMailsParams);
    }

    public AbstractCheckNewMetaThreadsCommand(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator initiator) {
        super(context, loadMailsParams, initiator);
    }

    @Override
    protected void setItemTimestamp(MailBoxFolder folder, long lastModified) {
        // When the configuration ignores server last-modified, the folder's stored value is left
        // unchanged.
        if (!getConfiguration().isServerLastModifiedIgnored()) {
            super.setItemTimestamp(folder, lastModified);
        }
    }

    private Configuration getConfiguration() {
        return ConfigurationProvider.getProvider(getContext()).getConfiguration();
    }

    private AccountSettings getAccountSettings() {
        StateKeeper stateKeeper = StateKeeper.from(getContext());
        return stateKeeper.getDaoFactory();
    }

    @Override
    void handleLoadResult(ExpiringCollections<T, MailBoxFolder> result) {
        super.handleLoadResult(result);
        if (result instanceof BatchSmartStatusCommand.SmartStatusResult) {
            BatchSmartStatusCommand.SmartStatusResult.FolderStatus folderResult =
                    ((BatchSmartStatusCommand.SmartStatusResult) result)
                            .getFolderStatuses().get(getLoadParams().getContainerId());
            if (folderResult != null) {
                // Meta threads are merged only for container id 0 and only when a limit is set.
                if (isRootContainer() && hasLimit()) {
                    mergeMetaThreads(folderResult);
                }
                // The item cache is cleared only when the data manager reports that the unread
                // state changed, before this load's merges, which store the items afresh.
                if (updateUnreadCounter(folderResult.hasUnread())) {
                    ClearMailItemsDbCommand clearCommand = new ClearMailItemsDbCommand(getContext(),
                            getLoadParams().getAccount(), getAccountSettings());
                    addCommandAtFront(clearCommand);
                }
            }
        }
    }

    private boolean updateUnreadCounter(boolean unread) {
        return getDataManager().updateUnreadState(getLoadParams().getAccount(), unread, null);
    }

    private DefaultDataManagerImpl getDataManager() {
        return (DefaultDataManagerImpl) CommonDataManager.getInstance(getContext());
    }

    private boolean isRootContainer() {
        return getLoadParams().getContainerId() == 0;
    }

    private void mergeMetaThreads(BatchSmartStatusCommand.SmartStatusResult.FolderStatus folderResult) {
        ArrayList items = new ArrayList<>(folderResult.getItems());
        ArrayList threads = new ArrayList<>(folderResult.getMetaThreads());
        MergeMetaThreads.Params params = new MergeMetaThreads.Params(threads, getLoadParams().getAccount(),
                getFirstItemId(items), getLastItemId(items), getNextOffset());
        addCommand(new MergeMetaThreads(getContext(), params));
    }

    private String getFirstItemId(List<T> items) {
        return items.size() > 0 ? getItemId(items.get(0)) : null;
    }

    private String getLastItemId(List<T> items) {
        int size = items.size();
        return size > 0 ? getItemId(items.get(size - 1)) : null;
    }

    protected abstract String getItemId(T item);

}
