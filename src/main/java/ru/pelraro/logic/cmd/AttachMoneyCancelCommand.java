/*
 * Cancels every AttachMoney record in the TO_CANCEL state and reports OK only if no cancellation
 * failed. The constructor queues the database select. When the select returns, the records are
 * sorted by transaction id and each one is either sent to the server as a
 * CancelTransactionCommand, or, if its account is not among the stored profiles, marked CANCELED
 * locally at once. Each cancel result that is OK or BAD_REQUEST marks its record CANCELED. Any
 * other result leaves the record unchanged and clears allSucceeded, which onExecutionComplete
 * turns into the final status.
 */
package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByState;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ApiStatus;

public class AttachMoneyCancelCommand extends MailboxCommand {

    private final Context context;
    /**
     * Starts true and is only cleared, never reset, so a single failed server cancel makes the
     * whole command end with ERROR.
     */
    private boolean allSucceeded = true;

    public AttachMoneyCancelCommand(Context context) {
        this.context = context.getApplicationContext();
        addCommand(new SelectAttachMoneyByState(this.context, AttachMoney.State.TO_CANCEL));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext commandContext) throws JSONException {
        R result = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectAttachMoneyByState) {
            AsyncDbHandler.CommonResponse<AttachMoney, ?> response =
                    (AsyncDbHandler.CommonResponse<AttachMoney, ?>) ((SelectAttachMoneyByState) command).getResult();
            List<AttachMoney> attaches = response.getList();
            // A null or empty list queues nothing, and the command completes with OK.
            if (attaches != null && !attaches.isEmpty()) {
                for (AttachMoney money : sortByTransactionId(attaches)) {
                    cancelAttachMoney(money);
                }
            }
        } else if (command instanceof CancelTransactionCommand) {
            // The transaction id kept by the sub-command links the server reply back to the local
            // record to update.
            CancelTransactionCommand cancelTransactionCommand = (CancelTransactionCommand) command;
            String id = cancelTransactionCommand.getTransactionId();
            CommandStatus<?> status = (CommandStatus<?>) cancelTransactionCommand.getResult();
            // A BAD_REQUEST reply is treated like success: the record is marked CANCELED and
            // allSucceeded is not cleared.
            if (ApiStatus.statusOK(status) || isBadRequest(status)) {
                allSucceeded &= true;
                cancelTransaction(id);
            } else {
                allSucceeded = false;
            }
        }
        return result;
    }

    @NonNull
    private Iterable<AttachMoney> sortByTransactionId(List<AttachMoney> attaches) {
        // The TreeSet treats records whose transaction ids compare equal as duplicates, so two
        // records that share an id become one cancellation.
        TreeSet<AttachMoney> attachesOrder = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTransactionIds((AttachMoney) o1, (AttachMoney) o2);
            }

            public int compareTransactionIds(AttachMoney lhs, AttachMoney rhs) {
                return lhs.getTransactionId().compareTo(rhs.getTransactionId());
            }
        });
        attachesOrder.addAll(attaches);
        return attachesOrder;
    }

    private void cancelTransaction(String id) {
        addCommand(new UpdateAttachMoneyInternalState(
                context,
                new UpdateAttachMoney.AttachMoneyParams<>(id, AttachMoney.State.CANCELED)
        ));
    }

    @Override
    protected void onExecutionComplete() {
        setResult(allSucceeded ? new CommandStatus.OK<Void>() : new CommandStatus.ERROR<Void>());
    }

    private boolean isBadRequest(CommandStatus<?> status) {
        return status instanceof NetworkCommandStatus.BAD_REQUEST;
    }

    /**
     * Accounts with no matching profile cannot be reached on the server, so their records are
     * marked CANCELED without a request.
     */
    private void cancelAttachMoney(AttachMoney attachMoney) {
        MailboxContext mailboxContext = findBundleByLogin(attachMoney.getAccount());
        if (mailboxContext != null) {
            addCommand(new CancelTransactionCommand(context, mailboxContext, attachMoney.getTransactionId()));
        } else {
            cancelTransaction(attachMoney.getTransactionId());
        }
    }

    @Nullable
    private MailboxContext findBundleByLogin(@Nullable String login) {
        if (login != null) {
            // Only logins among the stored profiles give a context; for example, a record whose
            // account was removed gets null here.
            for (MailboxProfile account : CommonDataManager.getInstance(context).getProfileList()) {
                if (TextUtils.equals(login, account.getLogin())) {
                    return BaseMailboxContext.fromAccount(new Account(login, "com.my.mail"), context);
                }
            }
        }
        return null;
    }
}
