/*
 * Runs a database transfer and then refreshes the accounts from the mailbox profiles. The
 * transfer's result is taken as it is. The refresh can only set OK or ERROR when the status is not
 * already ERROR, so an ERROR from the transfer stays the final status.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.TransferDatabaseCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.RefreshAccounts;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class RefreshAccountsCommand extends MailboxCommand {

    public RefreshAccountsCommand(Context context, TransferDatabaseCommand.Params params) {
        // The starting status is NOT_EXECUTED; the check has nothing to block yet.
        setStatusIfNotError(new CommandStatus.NOT_EXECUTED());
        addCommand(new TransferDatabaseCommand(context, params));
        // Profiles are read here at construction, before the transfer has run, so the refresh gets
        // the profiles as they were at that point.
        addCommand(new RefreshAccounts(context, getMailboxProfiles(context)));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected  <R> R onExecuteCommand(Command<?, R> cmd, CommandContext context) throws JSONException {
        R result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof TransferDatabaseCommand) {
            // Set directly, so any transfer result, including ERROR, replaces the current status.
            setResult(result);
        } else if (cmd instanceof RefreshAccounts) {
            // A null result or a response with an exception counts as failure; neither overwrites
            // an ERROR already set by the transfer.
            if (result == null || ((AsyncDbHandler.CommonResponse<Boolean, ?>) result).hasException()) {
                setStatusIfNotError(new CommandStatus.ERROR());
            } else {
                setStatusIfNotError(new CommandStatus.OK());
            }
        }
        return result;
    }

    private List<MailboxProfile> getMailboxProfiles(Context context) {
        return CommonDataManager.getInstance(context).getProfiles();
    }

    @SuppressWarnings("unchecked")
    private void setStatusIfNotError(CommandStatus status) {
        // Once the status is ERROR, no later OK or ERROR replaces it.
        if(!(getResult() instanceof CommandStatus.ERROR)) {
            super.setResult(status);
        }
    }
}
