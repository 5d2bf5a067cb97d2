/*
 * Defines a send command that passes every constructor argument unchanged to ComplexSendMessageCmd
 * and, when its flow runs, does nothing but start the inherited attachments batch.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Runs the remove and upload batch and sends once it finishes.
 */
public class DraftReplySendMessageCmd extends ComplexSendMessageCmd {
    public DraftReplySendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters,
                                DelayResolver delayResolver) {
        super(context, mailboxContext, parameters, delayResolver);
    }

    @Override
    protected void runSendFlow() {
        startAttachmentsBatch();
    }
}
