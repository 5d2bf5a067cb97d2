/*
 * Reads the reference-table flag from the current configuration once, at construction, and
 * compares it with the value saved by the previous run in the default shared preferences. It
 * exposes the flag and a matching DAO factory, then stores the new value. Only when the flag
 * changes does it run one command through the request arbiter: turning it on nullifies folder
 * last-modified values, and turning it off cleans the reference table. An unchanged flag,
 * including the first run with the flag off, runs neither command.
 */
package ru.pelraro.util

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.data.cmd.database.CleanReferenceTableCommand
import ru.pelraro.data.cmd.database.NullifyFolderLastModifiedCommand

class ReferenceTableStateKeeper(private val context: Context) : StateKeeper() {
    override val isReferenceTableEnabled: Boolean
    override val daoFactory: AccountSettings

    init {
        val provider: ConfigurationProvider = ConfigurationProvider.getProvider(context)
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // This must be read before the new value is written below, or the transition check would
        // always see equal values. A missing key counts as off, so a first run with the flag on
        // takes the nullify branch.
        val savedReferenceTableState = preferences.getBoolean(REFERENCE_TABLE_STATE, false)
        isReferenceTableEnabled = provider.configuration.isReferenceTableEnabled

        daoFactory = ReferenceTableDaoFactory(isReferenceTableEnabled)

        // This uses apply(), so the write is asynchronous. It is stored before the command runs,
        // so a command that fails is not retried on the next start.
        preferences.edit().putBoolean(REFERENCE_TABLE_STATE, isReferenceTableEnabled).apply()

        if (isReferenceTableEnabled && !savedReferenceTableState) {
            nullifyFolderLastModified()
        } else if (!isReferenceTableEnabled && savedReferenceTableState) {
            cleanReferenceTable()
        }
    }

    private fun nullifyFolderLastModified() {
        val command = NullifyFolderLastModifiedCommand(context)
        val requestArbiter = RequestArbiter.getInstance(context)
        command.execute(requestArbiter)
    }

    private fun cleanReferenceTable() {
        val command = CleanReferenceTableCommand(context)
        val requestArbiter = RequestArbiter.getInstance(context)
        command.execute(requestArbiter)
    }

    companion object {
        private val REFERENCE_TABLE_STATE = "reference_table_state"
    }
}
