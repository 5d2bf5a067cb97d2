/*
 * Builds a command that counts the entities in one folder, and reports the content MIME types this
 * factory is tied to. The factory keeps only the Android context, which it passes into each new
 * command.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.LoadEntitiesCountInFolderCommand
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class FolderCountLoaderFactory(private val context: Context) : LoaderFactory<Long> {

    override fun createLoader(params: LoadMailsParams<Long>): Command<*, *> {
        // Repacks the generic params into the count command's own params. The third argument is
        // always false, and account, folder ID, offset and limit pass through unchanged.
        val loadParams = LoadEntitiesCountInFolderCommand.Params(
            params.getAccount(),
            params.getContainerId(),
            false,
            params.getOffset(),
            params.getLimit()
        )
        return LoadEntitiesCountInFolderCommand(context, loadParams)
    }

    override fun getMimeTypes(): Array<String> =
        arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads", "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads")
}
