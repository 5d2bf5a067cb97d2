/*
 * Narrows the folder query built by LoadFolders, adding an AND condition that keeps only folders
 * whose access_type equals ACCESS_TYPE_LOCK.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.stmt.Where
import ru.pelraro.data.entities.MailBoxFolder

class AllFoldersWithPasswordCommand(context: Context, login: String) : LoadFolders(context, login) {

    override fun applyFilter(base: Where<MailBoxFolder, Int>): Where<MailBoxFolder, Int> =
            base.and().eq("access_type", MailBoxFolder.ACCESS_TYPE_LOCK)
}
