/*
 * Ties folder mark change records to a collector that keeps only the first offered action. Its
 * command is built with the folder mark command creator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.cmd.sync.pending.creator.ChangeFolderMarkCommandCreator

class FolderMarkSyncHandler : SyncHandler<ChangeFolderMarkSyncInfo>(ChangeFolderMarkSyncInfo::class.java) {
    override fun getId(value: ChangeFolderMarkSyncInfo): Int = value.id

    override fun createCollector(): SyncActionHandler<ChangeFolderMarkSyncInfo> {
        // A new collector on every call keeps each collector's state separate.
        return FirstSyncCollector(getClazz(), getIdColumn(), ChangeFolderMarkCommandCreator())
    }
}
