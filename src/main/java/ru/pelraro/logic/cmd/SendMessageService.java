/*
 * A composite with one step. The constructor queues the group that sends the outgoing letters and
 * fixes the composite's own status before anything runs.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.sendmessage.SendMessageNotifier;
import ru.pelraro.logic.sendmessage.SendMessagesCommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * The outbox step of a mailbox sync round: sends the queued outgoing letters one after another
 * (SendMessagesCommandGroup), so letters written offline go out before the mailbox is loaded.
 */
public class SendMessageService extends AuthorizedCommandImpl {

    public SendMessageService(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // Both the sender group and its notifier get the application context rather than the
        // caller's.
        Context appContext = context.getApplicationContext();
        addCommand(new SendMessagesCommandGroup(appContext, new SendMessageNotifier(appContext), 1));
        // The step ends OK whatever was sent: letters that fail stay queued for the next round.
        setResult(new CommandStatus.OK<>());
    }
}
