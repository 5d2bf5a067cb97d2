/*
 * Static entry points that send the push settings to the server by running
 * RequestSyncPushFiltersCmd through the request arbiter. unregisterAccount first clears the
 * account's notifications and only then resends the settings of all accounts, so the server gets a
 * list without the removed account.
 */
package ru.pelraro.util.push;

import android.content.Context;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.server.RequestSyncPushFiltersCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the push server's settings in step with the accounts and their push filters.
 */
@LogConfig(logLevel = Level.D, logTag = "SettingsUtil")
public final class SettingsUtil {

    private static final Log LOG = Log.getLog(SettingsUtil.class);

    private SettingsUtil() {
    }

    /**
     * Marks every account's push settings as not synced and starts a push check, which sends them.
     */
    public static void sendSettingsAllAccounts(Context context) {
        LOG.d("send push settings of all accounts");
        // The command is handed to the arbiter and its result is not kept here.
        new RequestSyncPushFiltersCmd(context).execute(RequestArbiter.getInstance(context));
    }

    /**
     * An account is going away: its notifications go, and the push server gets the settings of the
     * accounts that remain, which no longer name it.
     */
    public static void unregisterAccount(Context context, MailboxProfile profile) {
        LOG.d("unregister push of " + profile.getLogin());
        // Notifications are cleared by the account login, which ClearNotificationParams is built
        // from, before the settings are sent.
        NotificationHandler.from(context).clearNotification(new ClearNotificationParams.Builder(profile.getLogin()).build());
        sendSettingsAllAccounts(context);
    }
}
