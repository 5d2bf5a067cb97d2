/*
 * Ties snooze change records to a collector that keeps only the first offered action. Its command
 * is built with the snooze command creator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.cmd.sync.pending.creator.ChangeSnoozeCommandCreator

class SnoozeSyncHandler : SyncHandler<ChangeSnoozeSyncInfo>(ChangeSnoozeSyncInfo::class.java) {
    /**
     * The !! operator throws if the record's id is null.
     */
    override fun getId(value: ChangeSnoozeSyncInfo): Int = value.id!!

    override fun createCollector(): SyncActionHandler<ChangeSnoozeSyncInfo> {
        return FirstSyncCollector(getClazz(), getIdColumn(), ChangeSnoozeCommandCreator())
    }
}
