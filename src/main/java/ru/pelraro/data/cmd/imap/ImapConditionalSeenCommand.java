/*
 * Builds a send-message command whose step chain is picked once, in the constructor, from a
 * setting for this account. Both branches prepare attachments, run their callback and build the
 * message. One branch then applies the SEEN flag and records IMAP values, and the other ends with
 * the send step.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

class ImapConditionalSeenCommand extends ImapSendMessageCommand {

    ImapConditionalSeenCommand(Context context, MailboxContext account, SendMailParameters parameters, long maxSize) {
        super(context, account, parameters, maxSize);
        // The chain is fixed here, so changing the setting later does not alter a command that is
        // already built.
        if (isSentMsgImapEnabled(context, account)) {
            chain(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand())
                    .chain(newFlagsCommand(500000L, Flags.Flag.SEEN))
                    .chain(newImapValuesStep());
        } else {
            chain(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand())
                    .chain(newSendStep());
        }
    }
}
