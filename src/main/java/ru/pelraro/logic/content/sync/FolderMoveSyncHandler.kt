/*
 * Ties folder move change records to a collector that keeps only the first offered action. Its
 * command is built with the folder move command creator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.cmd.sync.pending.creator.ChangeFolderMoveCommandCreator

class FolderMoveSyncHandler : SyncHandler<ChangeFolderMoveSyncInfo>(ChangeFolderMoveSyncInfo::class.java) {
    override fun getId(value: ChangeFolderMoveSyncInfo): Int = value.id

    override fun createCollector(): SyncActionHandler<ChangeFolderMoveSyncInfo> {
        // A new collector on every call keeps each collector's state separate.
        return FirstSyncCollector(getClazz(), getIdColumn(), ChangeFolderMoveCommandCreator())
    }

}
