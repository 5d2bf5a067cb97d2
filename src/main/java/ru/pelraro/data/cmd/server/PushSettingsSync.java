/*
 * Drives a chain of database and network commands that sync push notification settings for a set
 * of mailbox profiles. The constructor splits the profiles by whether they pass the HTTP_MAILBOX
 * feature rule. Profiles that fail it get their push filters committed and a sync status update
 * straight away. For profiles that pass, a filter load is queued, and each later step is queued
 * from onExecuteCommand after the previous command finishes: load filters, optionally unsubscribe
 * the expired token and apply that, fetch settings, then send them. The profile list and the
 * loaded FilterAccessor are state shared across these steps. The final send result decides whether
 * filters are committed, partly committed or rolled back.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.UpdateAccountSyncStatus;
import ru.pelraro.data.cmd.database.pushfilters.CommitPushFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.CommitPushFiltersForProfilesDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.RollbackPushFiltersDbCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.IdentifierTransformer;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.MultiAccountSettings;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.UnsubscribePushSettings;

@LogConfig(logLevel = Level.D, logTag = "SendPushSettingsCmd")
public class PushSettingsSync extends ClassCommandFilter {

    private final static Log log = Log.getLog(PushSettingsSync.class);

    /**
     * Only the profiles that passed ProfilePushFilter; never null, and empty when none passed.
     */
    private final List<MailboxProfile> profiles;
    /**
     * Set only when LoadFiltersDbCommand completes. The fetch, commit and rollback steps read it,
     * so they must run after that load.
     */
    private FilterAccessor filterAccessor;

    public PushSettingsSync(Context context, MailboxContext mailbox, List<MailboxProfile> accounts) {
        super(context, SendPushSettingsCommand.class, MailboxUtils.getLogin(mailbox), MailboxUtils.toServerApi(mailbox));

        // enabled and disabled partition the input list. Example: with three profiles where only
        // the second passes the HTTP_MAILBOX rule, enabled holds one profile and disabled holds
        // two.
        List<MailboxProfile> enabled = ListUtils.select(accounts, new ProfilePushFilter());
        List<MailboxProfile> disabled = ListUtils.subtract(accounts, enabled);
        // Profiles that fail the rule get their filters committed and a sync status with flag true
        // right away, with no network step.
        if (disabled.size() > 0) {
            Collection disabledIds = CollectionUtils.collect(disabled, new IdentifierTransformer());
            addCommand(new CommitPushFiltersForProfilesDbCommand(getContext(), new CommitPushFiltersForProfilesDbCommand.Params(disabledIds)));
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(disabledIds, true)));
        }
        // The filter load is queued only when at least one profile is enabled. With none enabled,
        // onExecuteCommand never sees a LoadFiltersDbCommand, so no push command is ever queued.
        if (enabled.size() > 0) {
            profiles = enabled;
            Collection enabledIds = CollectionUtils.collect(profiles, new IdentifierTransformer());
            // Enabled profiles get flag false before any network work. A later success sets it
            // back to true.
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(enabledIds, false)));
            addCommand(new LoadFiltersDbCommand(getContext()));
        } else {
            profiles = new ArrayList<>();
        }
    }


    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof LoadFiltersDbCommand) {
            handleFiltersLoaded((AsyncDbHandler.CommonResponse)result);
        } else if (command instanceof FetchPushSettingsCommand) {
            addMultiAccountCommand((MultiAccountSettings) result);
        } else if (command instanceof UnsubscribePushCommand) {
            addUnsubscribeCommand((UnsubscribePushSettings) result);
        } else if (command instanceof ApplyUnsubscribeCommand) {
            addSubscribeCommand();
        } else if (command instanceof SendPushSettingsCommand) {
            log.d("SendPushSettingsCommand completed; Status: " + result);
            handleSettingsResult((SendPushSettingsCommand)command);
        }
        return result;
    }

    private void addUnsubscribeCommand(UnsubscribePushSettings pushSettings) {
        addCommand(new ApplyUnsubscribeCommand(getContext(), pushSettings));
    }

    /**
     * Reads the current push token and the global push-enabled setting at the time of the call, so
     * a token change between steps is picked up here.
     */
    private void addSubscribeCommand() {
        MailApplication application = (MailApplication) getContext().getApplicationContext();
        PushMessagesTransport transport = application.getPushTransport();

        String token = transport.getToken();
        boolean enabled = BaseSettingsActivity.isPushEnabled(getContext());

        FetchPushSettingsCommand.FetchParams fetchParams =
                new FetchPushSettingsCommand.FetchParams(enabled, token, profiles, filterAccessor, getLogin(), getServerApi());
        addCommand(new FetchPushSettingsCommand(getContext(), fetchParams));
    }

    private void addMultiAccountCommand(MultiAccountSettings settings) {
        addCommand(new SendPushSettingsCommand(getContext(), settings));
    }


    /**
     * The loaded filter accessor must be stored before any fetch or commit command is built, since
     * those commands take it as an argument.
     */
    private void handleFiltersLoaded(AsyncDbHandler.CommonResponse response) {
        filterAccessor = (FilterAccessor)response.getObj();
        
        MailApplication application = (MailApplication) getContext().getApplicationContext();
        PushMessagesTransport transport = application.getPushTransport();

        String expiredToken = transport.getExpiredToken();
        String token = transport.getToken();

        // The old token is unsubscribed first only when both tokens are non-empty and differ. If
        // either is empty, or they are equal, the flow goes straight to the subscribe-and-fetch
        // step.
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(expiredToken) || token.equals(expiredToken)) {
            addSubscribeCommand();
        } else {
            boolean enabled = BaseSettingsActivity.isPushEnabled(getContext());
            // The unsubscribe command gets the same fetch parameters, built from the current
            // token, that the subscribe step would use.
            FetchPushSettingsCommand.FetchParams fetchParams = new FetchPushSettingsCommand.FetchParams(enabled, token, profiles, filterAccessor, getLogin(), getServerApi());
            addCommand(new UnsubscribePushCommand(getContext(), fetchParams));
        }
    }

    /**
     * Picks the database follow-up from the send status. Success commits filters up to the last
     * action id and sets flag true for every profile. On a terminal status the flag is set to
     * false and the filters are left as they are. Any other failure rolls back the filters and
     * sets flag false.
     */
    private void handleSettingsResult(SendPushSettingsCommand command) {
        Collection accountIds = CollectionUtils.collect(profiles, new IdentifierTransformer());
        CommandStatus cmdStatus = (CommandStatus) command.getResult();
        if (ApiStatus.statusOK(cmdStatus)) {
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(accountIds, true)));
            addCommand(new CommitPushFiltersDbCommand(getContext(), filterAccessor.getLastActionId()));
        } else if (cmdStatus instanceof NetworkCommandStatus.NO_AUTH_MULTIPLE) {
            List noAuthInfos = (List) ((NetworkCommandStatus.NO_AUTH_MULTIPLE) cmdStatus).getData();
            Collection offlineAccounts = CollectionUtils.collect(noAuthInfos, new LoginExtractor());
            // The filter commit and status update below run whether or not any accounts were
            // removed.
            if(offlineAccounts != null) {
                accountIds = CollectionUtils.subtract(accountIds, offlineAccounts);
                addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(offlineAccounts, false)));
            }
            CommitPushFiltersForProfilesDbCommand.Params params = new CommitPushFiltersForProfilesDbCommand.Params(filterAccessor.getLastActionId(), accountIds);
            addCommand(new CommitPushFiltersForProfilesDbCommand(getContext(), params));
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(accountIds, true)));
        } else if (SyncMailItemsCommand.isTerminalStatus(command)) {
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(accountIds, false)));
        } else {
            addCommand(new RollbackPushFiltersDbCommand(getContext()));
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.SyncStatusParams(accountIds, false)));
        }
    }

    /**
     * A profile counts as push-enabled when a mailbox context built from it passes
     * FeatureRule.HTTP_MAILBOX.
     */
    private static class ProfilePushFilter implements Predicate {

        @Override
        public boolean evaluate(Object o) {
            MailboxProfile profile = (MailboxProfile) o;
            return isPushEnabled(profile);
        }

        public boolean isPushEnabled(MailboxProfile profile) {
            return new BaseMailboxContext(profile).check(FeatureRule.HTTP_MAILBOX);
        }
    }

    /**
     * Maps each NoAuthInfo to its command name, which handleSettingsResult then treats as an
     * account identifier to subtract.
     */
    private static class LoginExtractor implements Transformer {

        @Override
        public Object transform(Object o) {
            NoAuthInfo noAuthInfo = ((NoAuthInfo)o);
            return extractLogin(noAuthInfo);
        }

        public String extractLogin(NoAuthInfo noAuthInfo) {
            return noAuthInfo.getCommandName();
        }
    }
}
