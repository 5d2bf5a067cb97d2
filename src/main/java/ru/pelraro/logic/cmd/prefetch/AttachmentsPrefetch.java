/*
 * Prefetches attachments across the whole account. It gives PrefetchCmd a query for the account's
 * latest messages that have attachments in folders whose access_type is 0, and it unwraps that
 * query's response into a list.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AttachmentsPrefetch", logLevel = Level.V)
public class AttachmentsPrefetch extends PrefetchCmd<SelectMailsWithAttachmentsFromDb> {

    public AttachmentsPrefetch(CommonDataManager dataManager, MailboxContext accountInfo) {
        super(dataManager, accountInfo, new SelectMailsWithAttachmentsFromDb(dataManager.getContext(), accountInfo));
    }

    @NonNull
    @Override
    public List<MailMessage> extractMessages(@NonNull Object result) {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> response = (AsyncDbHandler.CommonResponse) result;
        // The copy is always a fresh mutable list, so PrefetchCmd can remove from it. The database
        // command's list may be unmodifiable, and a null list gives an empty copy.
        return new ArrayList<>(response.getList() == null ? Collections.<MailMessage>emptyList() : response.getList());
    }
}
