/*
 * Lists the kinds of pending sync changes. For each kind it bundles a deleter keyed by the kind's
 * sync-info class, a factory for the command that adds the action, and a sync handler. Callers
 * pick a constant and fetch these parts through its three getters.
 */
package ru.pelraro.logic.content.sync;

import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;

public enum SyncActionType {
    CHANGE_MAIL_META_THREAD(ChangeMailCategorySyncInfo.class,
            new SyncMarkCommandFactory(),
            new CategorySyncHandler()),

    DROP_MAIL_CATEGORY(ChangeMailCategorySyncInfo.class,
            new SnoozeCommandFactory(),
            new CategorySyncHandler()),

    CHANGE_MAIL_TRANSACTION_CATEGORY(ChangeMailCategorySyncInfo.class,
            new MailCategoryCommandFactory(),
            new CategorySyncHandler()),
    
    CHANGE_MAIL_FOLDER_MARK(ChangeFolderMarkSyncInfo.class,
            new FolderMarkCommandFactory(),
            new FolderMarkSyncHandler()),
    
    CHANGE_MAIL_FOLDER_MOVE(ChangeFolderMoveSyncInfo.class,
            new FolderMoveCommandFactory(),
            new FolderMoveSyncHandler()),

    CHANGE_MAIL_SNOOZE(ChangeSnoozeSyncInfo.class,
            new ReminderCommandFactory(),
            new SnoozeSyncHandler());
    
    private final SyncInfoDeleter mDeleteActionsFactory;

    private final SyncHandler<?> mSyncActionsFactory;
    private final AddActionFactory<?> mAddActionFactory;

    <P> SyncActionType(Class<P> type, AddActionFactory addActionsFactory, SyncHandler<P> syncActionsFactory) {
        mDeleteActionsFactory = new SyncInfoDeleter(type);
        mSyncActionsFactory = syncActionsFactory;
        mAddActionFactory = addActionsFactory;
    }

    public SyncInfoDeleter getDeleteActionsFactory() {
        return mDeleteActionsFactory;
    }

    /**
     * The cast is unchecked. The caller chooses P and must ask for the type the constant was built
     * with; otherwise a ClassCastException shows up only where a value is later used.
     */
    public <P> SyncHandler<P> getSyncActionsFactory() {
        return (SyncHandler<P>) mSyncActionsFactory;
    }

    public <T> AddActionFactory<T> getAddActionsFactory() {
        return (AddActionFactory<T>) mAddActionFactory;
    }
}
