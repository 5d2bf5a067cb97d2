package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Chains the message callback, then an attachments command that sets SEEN and DRAFT flags.
 */
class ImapMarkDraftSeenCommand extends ImapSendMessageCommand {

    ImapMarkDraftSeenCommand(Context context, MailboxContext account, SendMailParameters parameters, long maxSize) {
        super(context, account, parameters, maxSize);
        chain(newMessageCallback())
                .chain(newAttachmentsCommand(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT));
    }
}
