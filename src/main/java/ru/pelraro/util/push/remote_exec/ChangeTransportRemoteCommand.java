/*
 * Handles a remote request to switch one account's mail transport. execute reads the account login
 * and the transport name from the intent extras. changeTransport looks the profile up by login,
 * switches it, and stores the switched profile back through the shared data manager.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ChangeTransportRemoteCommand")
class ChangeTransportRemoteCommand implements RemoteExecution.RemoteCommand {

    private static final String EXT_ACCOUNT_NAME = "account";
    private static final String EXT_TRANSPORT = "transport";

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    @Override
    public void execute(Context context, Intent params) {
        String account = params.getStringExtra(EXT_ACCOUNT_NAME);
        String trasport = params.getStringExtra(EXT_TRANSPORT);
        LOG.d("execute, account = " + account + ", transport = " +trasport);
        // Both extras must be non-empty. If either is missing or empty, the request does nothing,
        // and the log line above is its only trace.
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(trasport)){
            changeTransport(context, account, trasport);
        }
    }

    private void changeTransport(Context context, String accountName, String transport){
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        MailboxProfile profile = dataManager.getProfileByLogin(accountName);
        if(profile != null){
            // The result of switchTransport replaces the local reference before setProfile stores
            // it. The name must match a TransportType constant exactly, or valueOf throws
            // IllegalArgumentException, which nothing here catches. An unknown login yields no
            // profile, and nothing changes.
            profile = profile.switchTransport(MailboxProfile.TransportType.valueOf(transport));
            dataManager.setProfile(profile);
        }
    }

}
