/*
 * Sends a message through the inherited send steps. When the account has sent-message IMAP
 * enabled, it also chains a flag command setting SEEN after the message command.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

class ImapMarkSeenCommandGroup extends ImapSendMessageCommand {

    ImapMarkSeenCommandGroup(Context context, MailboxContext mailboxContext, SendMailParameters params, long copyOfId) {
        super(context, mailboxContext, params, copyOfId);

        if (isSentMsgImapEnabled(context, mailboxContext)) {
            registerSendCallback(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand())
                    .chain(newFlagsCommand(500000L, Flags.Flag.SEEN));
        } else {
            // Without that setting the chain stops after the message command.
            registerSendCallback(newAttachmentsStep())
                    .chain(newAttachmentsCallback())
                    .chain(newMessageCommand());
        }
    }
}
