/*
 * Undo listener that, once an undo is prepared, asks the data manager to sync offline data for the
 * stored login. The extras carry the urgency flag and, inside a search folder, the search-folder
 * sync context. The cancel and run callbacks do nothing.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;

import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.sync.OfflineSyncCommand;

public class JustUndoPreparedListener implements UndoPreparedListener {

    private static final long serialVersionUID = 1830072304886240045L;

    /**
     * Transient, so it is not serialized with the listener's other fields.
     */
    private transient DefaultDataManagerImpl dataManager;
    private final String mLogin;
    private final boolean mIsUrgent;
    private final boolean mIsInSearchFolder;

    public JustUndoPreparedListener(DefaultDataManagerImpl dataManager, String login, boolean urgent, boolean isInSearchFolder) {
        this.dataManager = dataManager;
        mLogin = login;
        mIsUrgent = urgent;
        mIsInSearchFolder = isInSearchFolder;
    }

    @Override
    public void onUndoPrepared() {
        if (dataManager != null) {
            Bundle extraParams = new Bundle();
            extraParams.putBoolean("sync_urgent_extra", mIsUrgent);
            if (mIsInSearchFolder) {
                extraParams.putSerializable("sync_context_extra", OfflineSyncCommand.SyncContext.SEARCH_FOLDER);
            }
            dataManager.requestSyncOfflineData(mLogin, extraParams);
        }
    }

    /**
     * After deserialization the data manager is null, so onUndoPrepared on a restored listener
     * skips the sync request.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        dataManager = null;
    }

    @Override
    public void onUndoCancelled() {

    }

    @Override
    public void onUndoRun(@NonNull Context context) {

    }
}
