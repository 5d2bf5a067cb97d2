/*
 * Thread-message loader that narrows its database query to messages that carry attachments, by
 * swapping in a different query command for the one its parent class builds.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public class AttachmentMessagesSource extends ThreadMailsLoader {
    public AttachmentMessagesSource(MailboxContext params, Context context) {
        super(params, context);
    }

    @Override
    @NonNull
    protected SelectMessagesInThreadDbCmd createThreadMessagesCmd(SelectMessagesInThreadDbCmd.Params param) {
        // Only the command type changes; the query params are passed on unchanged.
        return new SelectMailWithAttachmentInThread(getContext(), param);
    }
}
