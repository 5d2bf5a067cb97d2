/*
 * Ties mail-category change records to a collector that keeps only the first pending action
 * offered. Its command is built with a category command creator.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.cmd.sync.pending.creator.ChangeMailCategoryCommandCreator

class CategorySyncHandler : SyncHandler<ChangeMailCategorySyncInfo>(ChangeMailCategorySyncInfo::class.java) {
    override fun getId(value: ChangeMailCategorySyncInfo): Int = value.id

    override fun createCollector(): SyncActionHandler<ChangeMailCategorySyncInfo> {
        // Each call returns a new collector, so the first-action state of one collector is never
        // shared with another.
        return FirstSyncCollector(getClazz(), getIdColumn(), ChangeMailCategoryCommandCreator())
    }

}
