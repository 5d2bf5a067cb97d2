/*
 * Loads mailbox profiles from the database and passes every profile's identifier, with a false
 * flag, to UpdateAccountSyncStatus. Once that update finishes, it schedules a periodic push check.
 * The login field links these steps: handleProfiles sets it, and addPeriodicPushCheck later uses
 * it to build the Account. A failed or empty profile load queues nothing more.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetMailboxProfilesCommand;
import ru.pelraro.data.cmd.database.UpdateAccountSyncStatus;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.IdentifierTransformer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RequestSyncPushFiltersCmd", logLevel = Level.D)
public class RequestSyncPushFiltersCmd extends MailboxCommand {

    /**
     * Null until handleProfiles finds at least one profile, and the push check is only queued
     * after that.
     */
    private String login;
    private final Context context;

    public RequestSyncPushFiltersCmd(Context context) {
        this.context = context.getApplicationContext();
        addCommand(new GetMailboxProfilesCommand(getAppContext()));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        Object result = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof GetMailboxProfilesCommand && DatabaseCommand.isSuccess(result)) {
            handleProfiles((AsyncDbHandler.CommonResponse<MailboxProfile, ?>) result);
        } else if (cmd instanceof UpdateAccountSyncStatus) {
            addPeriodicPushCheck();
        }
        return (T) result;
    }

    private void addPeriodicPushCheck() {
        // The account uses only the first profile's login, the "com.my.mail" type and an empty
        // extras Bundle.
        PeriodicPushCheckCommand.SyncRequestParams params = new PeriodicPushCheckCommand.SyncRequestParams(new Account(login, "com.my.mail"), "com.my.mailbox.offline", new Bundle());
        addCommand(new PeriodicPushCheckCommand(getAppContext(), params));
    }

    private void handleProfiles(AsyncDbHandler.CommonResponse<MailboxProfile, ?> response) {
        List<MailboxProfile> list = response.getList();
        if (list != null && list.size() > 0) {
            // Only the first profile supplies the login used for the push check.
            login = list.get(0).getLogin();
            // Every profile is mapped through IdentifierTransformer, so the status update covers
            // all accounts, not just the first.
            Collection loginList = CollectionUtils.collect(list, new IdentifierTransformer());
            UpdateAccountSyncStatus syncCmd = new UpdateAccountSyncStatus(getAppContext(), new UpdateAccountSyncStatus.SyncStatusParams(loginList, false));
            addCommand(syncCmd);
        }
    }

    private Context getAppContext() {
        return context;
    }
}
