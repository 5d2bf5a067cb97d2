/*
 * Turns each folder load into a LoadMails command, built from the context and the unchanged
 * params. It also lists the message and folder MIME types it is tied to.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.LoadMails
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class MailsLoaderFactory(private val context: Context) : LoaderFactory<Long> {

    override fun createLoader(params: LoadMailsParams<Long>): Command<*, *> =
        LoadMails(context, params)

    override fun getMimeTypes(): Array<String> =
        arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
}
