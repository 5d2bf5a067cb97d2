/*
 * Prefetches bodies for messages of one thread that have no body. It supplies ContentPrefetch with
 * a query over that thread's messages in accessible folders, built from the profile login, the
 * thread id and 20.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class BodylessMailsPrefetch extends ContentPrefetch {

    private final String threadId;

    public BodylessMailsPrefetch(Context context, MailboxContext accountInfo, String threadId) {
        super(context, accountInfo,
                new SelectBodylessMailsInThreadIdAccessibleFolders(context,
                        new SelectMessagesInThreadDbCmd.Params(
                                accountInfo.getProfile().getLogin(), threadId, 20)));
        this.threadId = threadId;
    }


    @Override
    protected List<MailMessage> extractMessages(Object result) {
        AsyncDbHandler.CommonResponse<MailMessage, String> response = (AsyncDbHandler.CommonResponse) result;
        // A failed query and a null list both yield an empty list, so ContentPrefetch queues no
        // body loads. ContentPrefetch copies the returned list before removing from it.
        return response.hasException() || response.getList() == null ?
                Collections.<MailMessage>emptyList() :
                response.getList();
    }
}
