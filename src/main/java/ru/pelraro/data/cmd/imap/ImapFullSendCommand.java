/*
 * Send-message variant with a fixed chain: prepare attachments, run their callback, run an
 * attachments command with the SEEN and DRAFT flags, then the command callback.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

class ImapFullSendCommand extends ImapSendMessageCommand {
    ImapFullSendCommand(Context context, MailboxContext account, SendMailParameters parameters, long maxSize) {
        super(context, account, parameters, maxSize);
        chain(newAttachmentsStep())
                .chain(newAttachmentsCallback())
                .chain(newAttachmentsCommand(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT))
                .chain(newCommandCallback());
    }
}
