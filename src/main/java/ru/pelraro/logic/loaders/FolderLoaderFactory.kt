/*
 * Builds the command that loads a folder's mail, and decides on each call whether that command
 * runs in thread mode. Thread mode needs three things at once: the folder ID counts as incoming,
 * the constructor flag was true, and the thread setting is on for the profile in the params'
 * mailbox context.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.LoadMailThreadsCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity

class FolderLoaderFactory(private val context: Context, given: Boolean) : LoaderFactory<Long> {

    private val useThreads: Boolean = given

    override fun createLoader(params: LoadMailsParams<Long>): Command<*, *> {
        val folderId: Long = params.getContainerId()
        val mailboxContext = params.getMailboxContext()

        // This local hides the field of the same name. For example, with the field true but a
        // folder that is not incoming, the command gets false.
        val useThreads = shouldUseThreads(folderId, mailboxContext)

        return LoadMailThreadsCommand(context, params, useThreads)
    }

    /**
     * The checks are joined with && and run left to right. So the preference lookup runs only when
     * the first two checks pass.
     */
    private fun shouldUseThreads(folderId: Long, mailboxContext: MailboxContext): Boolean =
        MailBoxFolder.isIncoming(folderId) && useThreads && ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.getProfile())

    override fun getMimeTypes(): Array<String> =
        arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads", "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads")
}
