/*
 * Decides whether a pending sync action matches the given parameters, and supplies the factory for
 * its steps.
 */
package ru.pelraro.logic.content.sync;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory;

public interface SyncActionHandler<P> {
    boolean matches(PendingSyncAction action, P params);

    PendingSyncStepFactory getCommandFactory();
}
