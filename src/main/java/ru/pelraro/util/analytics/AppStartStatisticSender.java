/*
 * Sends one "AppLaunch_State" analytics event the first time the app comes to the foreground after
 * this listener is created. onForeground gathers each value from the activity: orientation,
 * mailbox count and domains, thread and meta-thread settings, and notification, ad and
 * phone-permission state. It passes them to sendLaunchStats, which turns them into strings in an
 * ordered map. The launched flag makes later foreground transitions do nothing, and onBackground
 * is empty.
 */
package ru.pelraro.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class AppStartStatisticSender implements StackedActivityLifecycleHandler.ForegroundListener {
    /**
     * Set on the first foreground and never reset, so the event is sent at most once per instance.
     */
    private Boolean launched = false;

    @Analytics
    private void sendLaunchStats(Context context, String orientation, int accountsCount, String accountsDomains,
                                 boolean isThreadEnabled, Boolean isNotificationsTracked, String isAdvertisingEnabled,
                                 String isMetaThreadsEnabled, boolean isReadPhoneStatePermissionGranted) {
        // LinkedHashMap keeps keys in insertion order; String.valueOf turns a null notification
        // flag into "null".
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Orientation", String.valueOf(orientation));
        data.put("Mailboxes_connected", String.valueOf(accountsCount));
        data.put("Mailboxes_domains", String.valueOf(accountsDomains));
        data.put("Threads", String.valueOf(isThreadEnabled));
        data.put("areNotificationsEnabled", String.valueOf(isNotificationsTracked));
        data.put("Ad", String.valueOf(isAdvertisingEnabled));
        data.put("metathread", String.valueOf(isMetaThreadsEnabled));
        data.put("PhonePermission", String.valueOf(isReadPhoneStatePermissionGranted));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("AppLaunch_State", data);
        }
    }

    @Keep
    private String getOrientationStr(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than portrait, including an undefined orientation, is reported as
        // "Landscape".
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape";
    }

    @Keep
    private int getAccountsCount(Context context) {
        // Profiles are read from the CommonDataManager found through the Locator for this context.
        return Locator.from(context).locate(CommonDataManager.class).getProfileList().size();
    }

    @Keep
    private String getAccountsDomains(Context context) {
        // Two profiles give their two login domains joined by a comma, in profile order; no
        // profiles give an empty string.
        List<String> domains = new ArrayList<>();
        List<MailboxProfile> contacts = Locator.from(context).locate(CommonDataManager.class).getProfileList();
        for (MailboxProfile contact : contacts) {
            domains.add(AuthUtils.getDomain(contact.getLogin()));
        }
        return TextUtils.join(",", domains);
    }

    @Keep
    private boolean isThreadsEnabled(Context context) {
        boolean isThreadEnabled = false;
        List<MailboxProfile> profileList = Locator.from(context).locate(CommonDataManager.class).getProfileList();
        // Each iteration overwrites the result, so the returned value is the setting of the last
        // profile; with no profiles it stays false.
        for (MailboxProfile profile : profileList) {
            isThreadEnabled = ThreadPreferenceActivity.isThreadsEnabled(context, profile);
        }
        return isThreadEnabled;
    }

    @Keep
    public Boolean areNotificationsEnabled(Context context) {
        // Returns null below API level 24 (N); otherwise it returns the value from
        // NotificationManagerCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return null;
    }

    @Keep
    private String isAdvertisingEnabled(Context context) {
        return BaseSettingsActivity.isAdvertisingEnabled(context) ? "on" : "off";
    }

    @Keep
    private String isMetaThreadsEnabled(Context context) {
        MailboxProfile profileContext = Locator.from(context).locate(CommonDataManager.class).getMainProfile().getProfile();
        // Reports "false" when the main profile holds no profile object; otherwise it reports the
        // meta-thread setting as "true" or "false".
        return Boolean.toString(profileContext != null && ThreadPreferenceActivity.isMetaThreadsEnabled(context, profileContext));
    }

    @Keep
    private boolean isReadPhoneStatePermissionGranted(Context context) {
        return Permission.READ_PHONE_STATE.isGranted(context);
    }

    @Override
    public void onForeground(Activity activity) {
        // Every statistic is computed synchronously on the caller's thread before the single event
        // is logged.
        if (!launched) {
            launched = true;
            sendLaunchStats(activity, getOrientationStr(activity), getAccountsCount(activity), getAccountsDomains(activity),
                    isThreadsEnabled(activity), areNotificationsEnabled(activity), isAdvertisingEnabled(activity), isMetaThreadsEnabled(activity), isReadPhoneStatePermissionGranted(activity));
        }
    }

    @Override
    public void onBackground(Activity activity) {
        //DO NOTHING
    }
}
