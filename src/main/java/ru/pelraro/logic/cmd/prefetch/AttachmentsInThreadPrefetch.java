/*
 * Prefetches attachments for one mail thread. It gives PrefetchCmd a query for messages of the
 * given thread that have attachments and sit in folders whose access_type is 0. It then turns that
 * query's response into the message list PrefetchCmd downloads from.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AttachmentsInThreadPrefetch", logLevel = Level.V)
public class AttachmentsInThreadPrefetch extends PrefetchCmd<SelectMailsWithAttachmentsInThreadFromDb> {

    public AttachmentsInThreadPrefetch(CommonDataManager dataManager, MailboxContext accountInfo, String thread) {
        // The thread query is built for the profile login and this thread id, with 20 as its last
        // parameter.
        super(dataManager, accountInfo, new SelectMailsWithAttachmentsInThreadFromDb(dataManager.getContext(),
                new SelectMessagesInThreadDbCmd.Params(accountInfo.getProfile().getLogin(), thread, 20)));
    }

    @NonNull
    @Override
    public List<MailMessage> extractMessages(@NonNull Object result) {
        AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
        // The list is copied into a new ArrayList because PrefetchCmd removes entries from it one
        // by one. A null list becomes an empty list, so the prefetch ends without downloading
        // anything.
        return response.getList() != null ? new ArrayList<>(response.getList()) : Collections.<MailMessage>emptyList();
    }
}
