/*
 * Turns each load for a Long container ID into a LoadThreadRepresentations command, with the same
 * context and params. It lists the thread representation and folder MIME types it is tied to.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadRepresentations
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class ThreadRepresentationsLoaderFactory(private val context: Context) : LoaderFactory<Long> {

    override fun createLoader(params: LoadMailsParams<Long>): Command<*, *> =
        LoadThreadRepresentations(context, params)

    override fun getMimeTypes(): Array<String> =
        arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
}
