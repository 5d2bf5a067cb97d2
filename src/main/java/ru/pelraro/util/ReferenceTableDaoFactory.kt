/*
 * Picks the storage implementation from a flag fixed at construction: database-backed reference
 * commands when enabled, otherwise a no-op implementation that needs no DAO provider.
 */
package ru.pelraro.util

import ru.pelraro.data.cmd.database.DaoFactory
import ru.pelraro.data.cmd.database.DatabaseReferenceCommands
import ru.pelraro.data.cmd.database.MailEntityStorage
import ru.pelraro.data.cmd.database.NoOpReferenceCommands

class ReferenceTableDaoFactory(private val enabled: Boolean) : AccountSettings {
    override fun createDao(daoProvider: DaoFactory): MailEntityStorage =
            if (enabled) {
                DatabaseReferenceCommands(daoProvider)
            } else {
                NoOpReferenceCommands()
            }
}
