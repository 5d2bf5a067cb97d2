/*
 * A callback through which a command asks for a folder load to be added to it, together with a
 * listener for the load's result.
 */
package ru.pelraro.logic.sync;

import ru.pelraro.logic.cmd.CommandWithCallbacks;
import ru.pelraro.logic.cmd.LoadMailsParams;

/**
 * Adds the load of a folder to a running command once it is decided that the folder is synced.
 */
public interface SyncListener {
    /**
     * The command passed in is the one the load is attached to, and the callback receives that
     * load's status.
     */
    void addFolderCommand(LoadMailsParams<Long> loadMessagesParams, CommandWithCallbacks commandWithCallbacks,
                          SyncResultCallback syncResultCallback);
}
