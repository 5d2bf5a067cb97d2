package ru.pelraro.logic.analytics.access

import android.content.Context
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.content.impl.FolderSelectionCommand

/**
 * Checks access to the folder whose id is the accessed id.
 */
class LongIdAccessGuard(context: Context, dataManager: MailContentApi): BaseAccessGuard<Long>(context, dataManager) {

    /**
     * The accessed id is treated as a folder id and checked for folder access.
     */
    override fun verifyId(accessChecker: FolderSelectionCommand, id: Long) {
        accessChecker.addIncludedIds(id)
    }
}
