/*
 * Refreshes cached user profiles for stored accounts at most once every seven days by chaining
 * child commands through onExecuteCommand. First it loads the accounts from the mail cache. If the
 * stored refresh date is older than a week, it queues a GetUserDataCommand for each profile with
 * HTTP_EXTENDED and records that login. Each OK user-data reply queues a database insert and a
 * verified-phone request. After everything finishes, the refresh date moves to now only if every
 * queued login produced a successful insert.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.UserDataPrefs;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class ProfileSyncCommand extends AuthorizedCommandImpl {

    private Context context;

    /**
     * logins counts the accounts queued for a user-data fetch, and syncedLogins counts the inserts
     * that wrote rows. onExecutionComplete compares only their sizes.
     */
    private List<String> logins = new ArrayList<>();
    private List<String> syncedLogins = new ArrayList<>();

    public ProfileSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.context = context.getApplicationContext();
        addCommand(new LoadAccountsInMailCacheCmd(this.context));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        Object result = super.onExecuteCommand(cmd, executor);
        // A null result skips every branch, and the result is simply passed through.
        if (cmd instanceof LoadAccountsInMailCacheCmd && result != null) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if(!response.hasException()) {
                List<MailboxProfile> profiles = (List<MailboxProfile>) response.getList();
                if(profiles != null){
                    final UserDataPrefs prefs = UserDataPrefs.getInstance(context);
                    // before() is called on this value directly, so getRefreshDate must return a
                    // non-null date.
                    Date refreshDate = prefs.getRefreshDate();
                    //Every seven days
                    Date weekAgo = new Date(System.currentTimeMillis()-604800000L);
                    if (refreshDate.before(weekAgo)) {
                        for(MailboxProfile profile : profiles) {
                            MailboxContext mailboxContext = new BaseMailboxContext(profile);
                            // Profiles without HTTP_EXTENDED are not fetched and are not counted
                            // in logins, so they cannot block the refresh-date update.
                            if(mailboxContext.check(FeatureRule.HTTP_EXTENDED, new Void[]{})) {
                                logins.add(profile.getLogin());
                                addCommand(new GetUserDataCommand(context, new GetUserDataCommand.Params(mailboxContext)));
                            }
                        }
                    }
                }
            }
        } else if(cmd instanceof GetUserDataCommand && result != null){
            if(result instanceof CommandStatus.OK) {
                final GetUserDataCommand.UserData responseData = (GetUserDataCommand.UserData) ((CommandStatus.OK) result).getData();
                saveUserProfile(responseData);
                // The finished command's own params identify which account the phone request is
                // for.
                requestVerifiedPhone(((GetUserDataCommand.Params) ((GetUserDataCommand) cmd).getParams()).getMailboxContext());
            }
        } else if(cmd instanceof InsertUserProfileDataCommand && result != null) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // A count of 0 means nothing was written, so this login does not count as synced and
            // the refresh date stays unchanged.
            if(response.getCount() > 0) {
                syncedLogins.add(((InsertUserProfileDataCommand) cmd).getParams().getEmail());
            }
        }
        return (T) result;
    }

    @Override
    protected void onExecutionComplete() {
        // For example, with 3 logins queued and 2 inserts writing rows, 2 ≠ 3, so the date is not
        // advanced and every account is fetched again on the next run. When nothing was queued,
        // the size check keeps the old date.
        if(logins.size() > 0 && logins.size() == syncedLogins.size()) {
            UserDataPrefs.getInstance(context).setRefreshDate(new Date());
        }
    }

    /**
     * Builds the insert from the fetched email, names and phone, and queues it so its count
     * reaches the InsertUserProfileDataCommand branch.
     */
    private void saveUserProfile(GetUserDataCommand.UserData responseData){
        UserProfileData params = new UserProfileData(responseData.getEmail(),
                responseData.getFirstName(),
                responseData.getLastName(),
                Long.MIN_VALUE,
                responseData.getPhone(),
                false);
        addCommand(new InsertUserProfileDataCommand(context, params));
    }

    private void requestVerifiedPhone(MailboxContext mailboxContext) {
        addCommand(new GetUserVerifiedPhoneRequest(context, new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext))));
    }

}
