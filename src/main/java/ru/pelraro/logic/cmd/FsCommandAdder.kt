/*
 * Appends a single file-system command, built from the given context, to a caller-supplied command
 * group.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.fs.GetAppsFlyerParamsCmd
import ru.pelraro.mailbox.cmd.MailboxCommand

class FsCommandAdder() {

    fun addFsCommand(cmdGroup: MailboxCommand, context: Context) {
        cmdGroup.addCommand(GetAppsFlyerParamsCmd(context))
    }

}
