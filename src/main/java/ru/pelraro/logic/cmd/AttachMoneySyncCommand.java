/*
 * Refreshes the stored transaction state of money attachments on one message. The constructor
 * queues a server request for the message's attachments. When that request finishes with an OK
 * status, onExecuteCommand queues one database update per money attachment, carrying its
 * transaction id and state. Each update that succeeds notifies observers of the AttachMoney
 * content URI. The command only chains its children and sets no result of its own here.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyTransactionState;
import ru.pelraro.data.cmd.server.MessageAttachesRequestCommand;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.ApiStatus;

public class AttachMoneySyncCommand extends MailboxCommand {

    private final Context context;


    public AttachMoneySyncCommand(Context context, MailboxContext mailboxContext, String rfc822MessageId, String infoId) {
        // Stored as the application context, and this same context is given to the request built
        // here and to every update queued later.
        this.context = context.getApplicationContext();
        MessageAttachesRequestCommand.Params params = new MessageAttachesRequestCommand.Params(rfc822MessageId, infoId, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        MessageAttachesRequestCommand command = new MessageAttachesRequestCommand(this.context, params);
        addCommand(command);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext contextForExecute) throws JSONException {
        // The base call runs the child first, so the checks below read that child's finished
        // result.
        R result = super.onExecuteCommand(command, contextForExecute);
        if (command instanceof MessageAttachesRequestCommand) {
            CommandStatus status = (CommandStatus) ((MessageAttachesRequestCommand) command).getResult();
            // A non-OK status queues nothing, so that request leads to no database update and no
            // change notification.
            if (ApiStatus.statusOK(status)) {
                MessageAttachesRequestCommand.AttachesResult messageAttache = ((MessageAttachesRequestCommand.AttachesResult) status.getData());
                // An attachment list with three money items queues three updates, and the
                // notification below can then fire up to three times, once per successful update.
                for (AttachMoney attache : messageAttache.getMoneyAttaches()) {
                    addCommand(new UpdateAttachMoneyTransactionState(context, new UpdateAttachMoney.AttachMoneyParams<>(attache.getTransactionId(), attache.getTransactionState())));
                }
            }
        } else if (command instanceof UpdateAttachMoneyTransactionState) {
            UpdateAttachMoneyTransactionState updateCommand = (UpdateAttachMoneyTransactionState) command;
            if (DatabaseCommand.isSuccess(updateCommand.getResult())) {
                CommonDataManager.getInstance(context).notifyResourceChanged(AttachMoney.CONTENT_URI);
            }
        }
        return result;
    }
}
