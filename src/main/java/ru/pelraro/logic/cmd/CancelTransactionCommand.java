/*
 * Sends one server request to cancel a transaction and passes the request's status on through
 * handleResultStatus. The transaction id is kept so that the code handling the finished command
 * can match it to the record it belongs to.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.CancelTransactionRequest;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class CancelTransactionCommand extends AuthorizedCommandImpl {
    private final String transactionId;

    public CancelTransactionCommand(Context context, MailboxContext mailboxContext, String transactionId) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.transactionId = transactionId;
        addCommand(new CancelTransactionRequest(context, new CancelTransactionRequest.Params(mailboxContext, transactionId)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof CancelTransactionRequest) {
            // The status is read from the request's own getResult, not from the value returned
            // above, and is passed to handleResultStatus.
            CommandStatus<?> status = (CommandStatus<?>) ((CancelTransactionRequest) command).getResult();
            handleResultStatus(status);
        }
        return result;
    }

    /**
     * AttachMoneyCancelCommand uses this id to mark the matching AttachMoney record CANCELED.
     */
    public String getTransactionId() {
        return transactionId;
    }
}
