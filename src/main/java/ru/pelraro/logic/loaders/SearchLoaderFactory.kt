/*
 * Runs local searches. Each load becomes a SearchLocalCommand. onResult then stores the returned
 * item count on the search object, stops the local search trace and notifies listeners of the
 * account's message URI.
 */
package ru.pelraro.logic.loaders

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.SearchLocalCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor

class SearchLoaderFactory(private val context: Context, private val dataManager: CommonDataManager) : LoaderFactory<MailboxSearch> {

    override fun createLoader(params: LoadMailsParams<MailboxSearch>): Command<*, *> {
        return SearchLocalCommand(context, params)
    }

    override fun onResult(params: LoadMailsParams<MailboxSearch>, result: Any) {
        // This cast throws a ClassCastException if the result is of any other type.
        val response = result as AsyncDbHandler.CommonResponse<*, *>
        // If the response holds an exception, the stored count keeps its old value. The trace stop
        // and the change notice below still run.
        if (!response.hasException()) {
            params.getContainerId().setLoadedItemsCount(response.getCount())
        }
        PerformanceMonitor.from(context).getSearchLocalTrace().stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.getAccount()))
    }

    override fun getMimeTypes(): Array<String> = arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message", "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message")
}
