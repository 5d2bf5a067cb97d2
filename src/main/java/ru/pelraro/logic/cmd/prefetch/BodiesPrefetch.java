/*
 * Prefetches bodies for messages that have no stored content yet. It supplies ContentPrefetch with
 * a headers query and orders the found messages so that the likeliest to be read are loaded first.
 */
package ru.pelraro.logic.cmd.prefetch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BodiesPrefetch", logLevel = Level.I)
public class BodiesPrefetch extends ContentPrefetch {

    public BodiesPrefetch(CommonDataManager dataManager, MailboxContext accountInfo) {
        // The folder restriction of the query uses accountInfo.getAccountId() as its folder id.
        super(dataManager.getContext(), accountInfo, new SelectMailsWithoutContentInFolderFromDb(dataManager.getContext(), accountInfo, accountInfo.getAccountId()));
    }


    @Override
    protected List<MailMessage> extractMessages(Object result) {
        AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
        List<MailMessage> mailMessages = new ArrayList<>(response.getList() == null ? Collections.<MailMessage>emptyList() : response.getList());
        // Unread messages sort first, then messages in getFolderId(), then the newest by date.
        // Bodies are fetched in this order because ContentPrefetch takes from the head of the
        // list.
        Collections.sort(mailMessages, new UnreadFirstMailsComparator(getFolderId()));
        return mailMessages;
    }

}
