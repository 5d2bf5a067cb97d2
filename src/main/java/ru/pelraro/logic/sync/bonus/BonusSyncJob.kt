/*
 * A scheduling job in which each created command is a new BonusBackgroundUpdateCommand for the
 * given context.
 */
package ru.pelraro.logic.sync.bonus

import android.content.Context
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

class BonusSyncJob : Job("BonusSyncJob") {
    override fun createCommand(context: Context): Command<*, CommandStatus<*>> {
        return BonusBackgroundUpdateCommand(context)
    }

    /**
     * Any two BonusSyncJob instances count as equal, which matches hashCode depending only on the
     * name.
     */
    override fun equals(other: Any?) = this === other || other is BonusSyncJob

    override fun hashCode() = name.hashCode()
}
