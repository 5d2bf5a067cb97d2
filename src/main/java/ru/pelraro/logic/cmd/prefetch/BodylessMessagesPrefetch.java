/*
 * Content prefetch fed by a loader of thread messages that lack bodies. It takes the source's
 * result as the message list as it is.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class BodylessMessagesPrefetch extends ContentPrefetch {

    public BodylessMessagesPrefetch(Context context, MailboxContext params) {
        super(context, params, new BodylessMessagesSource(context, params));
    }

    @Override
    protected List<MailMessage> extractMessages(Object messages) {
        // Unchecked cast with no copy, so the returned list is the source's own object.
        return (List<MailMessage>) messages;
    }


}
