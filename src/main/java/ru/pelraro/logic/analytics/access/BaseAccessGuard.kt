/*
 * Runs a folder access check for a mailbox profile through a FolderSelectionCommand whose folder
 * lookups go to the data manager with the caller's holder and profile. loadProfile executes the
 * check as built, while loadProfileFor first lets verifyId add conditions for the given id, which
 * subclasses supply.
 */
package ru.pelraro.logic.analytics.access

import android.content.Context
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.content.impl.FolderSelectionCommand

open class BaseAccessGuard<ID>(private val context: Context, val dataManager: MailContentApi) : ProfileLoader<ID> {

    @Throws(AccessibilityException::class)
    override fun loadProfile(accessHolder: AccessCallBackHolder, profile: MailboxProfile?) {
        createAccessChecker(accessHolder, profile).execute()
    }

    @Throws(AccessibilityException::class)
    override fun loadProfileFor(accessHolder: AccessCallBackHolder, profile: MailboxProfile?, params: ID) {
        createAccessChecker(accessHolder, profile).run {
            // Must come before execute, because conditions added after the command has run would
            // not affect the check.
            verifyId(this, params)
            execute()
        }
    }

    // Subclasses add their own checks for the accessed id
    open fun verifyId(accessChecker: FolderSelectionCommand, id: ID) {
    }

    private fun createAccessChecker(accessHolder: AccessCallBackHolder, profile: MailboxProfile?): FolderSelectionCommand {
        val accessChecker = FolderSelectionCommand(context, dataManager.mailboxContext, dataManager, object : FolderSelectionCommand.FolderResolver {
            // Each folder id the command asks about is resolved for this profile, and a null
            // result passes through unchanged.
            override fun resolveFolder(folderId: Long): MailBoxFolder? {
                return dataManager.getFolderForProfile(accessHolder, folderId, profile)
            }
        })
        return accessChecker
    }
}
