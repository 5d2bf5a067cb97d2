/*
 * Loads the messages for a String container ID through a LoadThreadMessages command, passing the
 * context and params unchanged. It reports the message and folder MIME types as its own.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadMessages
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class ThreadMessagesLoaderFactory(private val context: Context) : LoaderFactory<String> {

    override fun createLoader(params: LoadMailsParams<String>): Command<*, *> =
        LoadThreadMessages(context, params)

    override fun getMimeTypes(): Array<String> =
        arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
}
