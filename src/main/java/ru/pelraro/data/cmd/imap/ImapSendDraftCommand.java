/*
 * Send-message variant that prepares attachments, runs their callback, then runs an attachments
 * command with the SEEN and DRAFT flags. Unlike the full send variant, it has no command callback
 * at the end.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

class ImapSendDraftCommand extends ImapSendMessageCommand {

    ImapSendDraftCommand(Context context, MailboxContext account, SendMailParameters parameters, long maxSize) {
        super(context, account, parameters, maxSize);
        chain(newAttachmentsStep())
                .chain(newAttachmentsCallback())
                .chain(newAttachmentsCommand(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT));
    }
}
