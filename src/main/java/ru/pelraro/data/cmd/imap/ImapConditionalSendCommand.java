/*
 * Builds a send-message command whose ending depends on a setting checked once at construction.
 * Both branches prepare attachments and build the message. When the setting is on, a flags step
 * with SEEN runs and then the command callback. Otherwise only the status callback follows.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

class ImapConditionalSendCommand extends ImapSendMessageCommand {

    ImapConditionalSendCommand(Context context, MailboxContext account, SendMailParameters parameters, long maxSize) {
        super(context, account, parameters, maxSize);
        // Both branches share the first three steps and differ only in what follows message
        // creation.
        if (isSentMsgImapEnabled(context, account)) {
            chain(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand())
                    .chain(newFlagsCommand(500000L, Flags.Flag.SEEN))
                    .chain(newCommandCallback());
        } else {
            chain(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand())
                    .chain(newStatusCallback());
        }
    }
}
