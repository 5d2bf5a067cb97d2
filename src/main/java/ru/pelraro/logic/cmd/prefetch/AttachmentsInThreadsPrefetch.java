/*
 * Prefetch command whose message source is the attachment-filtered thread loader, built from the
 * same mailbox context and the manager's Android context. Its results are returned to callers as a
 * fresh message list.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag="MailsAttachInThreadsInFolderPrefetch", logLevel = Level.V)
public class AttachmentsInThreadsPrefetch extends PrefetchCmd<AttachmentMessagesSource> {

    public AttachmentsInThreadsPrefetch(CommonDataManager manager, MailboxContext params) {
        super(manager, params, new AttachmentMessagesSource(params, manager.getContext()));
    }

    @Override
    @NonNull
    public <T> List<MailMessage> extractMessages(@NonNull T messages) {
        // Unchecked cast, so the source's result must be a List of MailMessage. Copying into a new
        // ArrayList lets callers change the returned list without touching the source's own list.
        return new ArrayList<>((List<MailMessage>) messages);
    }
}
