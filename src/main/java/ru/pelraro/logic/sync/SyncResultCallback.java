/*
 * A callback that receives the CommandStatus of a folder sync.
 */
package ru.pelraro.logic.sync;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Hears the outcome of one folder sync.
 */
public interface SyncResultCallback {
    /**
     * The status is passed whatever the outcome, and the wildcard type accepts any result type.
     */
    void onSyncResult(CommandStatus<?> status);
}
