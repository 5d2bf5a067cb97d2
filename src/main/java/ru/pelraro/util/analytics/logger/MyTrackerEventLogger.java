/*
 * Reports events to MyTracker and fills the tracker's user identifiers from every account of the
 * app's type. The constructor creates the tracker, sets identifiers and parameters through
 * configureTracker before initTracker, and then follows the current mailbox profile. It does so at
 * once when authorized, or later through a content registry callback. A profile change re-runs
 * configureTracker, so identifiers follow the set of accounts. Extra event parameters come from a
 * private AnalyticsParams that callers reach through getParams.
 */
package ru.pelraro.util.analytics.logger;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;
import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.analytics.AbstractAnalyticsLogger;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentListenerRegistry;
import ru.pelraro.utils.PhoneFormatter;

public class MyTrackerEventLogger extends AbstractAnalyticsLogger {

    private final Context context;
    /**
     * Starts empty; callers add entries through getParams(), and those entries are attached to
     * every later event.
     */
    private final AnalyticsParams params = AnalyticsParams.createEmpty();

    /**
     * Returns the live instance, so putParam on it affects all later events.
     */
    public AnalyticsParams getParams() {
        return params;
    }

    public MyTrackerEventLogger(Application application) {
        context = application.getApplicationContext();

        // The tracker must be created before configureTracker reads its params and before
        // initTracker.
        MyTracker.createTracker(context.getResources().getString(R.string.adman_install_tracker_app_id), application);
        configureTracker(context);
        MyTracker.setDebugMode(false);
        MyTracker.initTracker();

        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        if (dataManager.isAuthorized()) {
            attachManager(dataManager);
        } else {
            ContentListenerRegistry.from(application).addCallback(managerListener);
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // The caller's map is not changed; a merged copy is sent instead.
        MyTracker.trackEvent(eventName, applyParams(params));
    }

    private Map<String, String> applyParams(Map<String, String> params) {
        // The caller's params are copied first and the logger's own params applied after, so on a
        // key clash the logger's value wins. For example, a caller's behaviorname "x" is sent as
        // "default" if the logger holds that default.
        Map<String, String> result = new HashMap<>(params);
        this.params.applyTo(result);
        return result;
    }

    @Override
    public void start(Context context) {
        // Requires an Activity; any other Context fails the cast with a ClassCastException.
        MyTracker.onStartActivity((Activity)context);
    }

    @Override
    public void stop(Context context) {
        MyTracker.onStopActivity((Activity)context);
    }

    /**
     * Unlike the Flurry logger, this only registers the profile listener and does not refresh
     * identifiers here.
     */
    public void attachManager(CommonDataManager dataManager) {
        dataManager.addProfileListener(mailboxListener);
    }

    private final ContentListenerRegistry.Callback managerListener = new ContentListenerRegistry.Callback() {
        @Override
        public void run() {
            attachManager(CommonDataManager.getInstance(context));
        }
    };
    private final MailContentApi.ProfileChangeCallback mailboxListener = new MailContentApi.ProfileChangeCallback() {
        @Override
        public void onCurrentProfileChanged(@NonNull MailboxProfile profile) {
            // Rebuilds identifiers from all accounts, not only the new current profile.
            configureTracker(context);
        }

        @Override
        public void onProfileUpdated(@NonNull MailboxProfile profile) {
        }
    };

    /**
     * Vendor package and launch tracking are set on every call, even when no accounts exist.
     */
    private void configureTracker(final Context context) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManager(context.getApplicationContext());

        final Account[] accounts = accountManager.getAccountsByType("com.my.mail");
        MyTrackerParams params = MyTracker.getTrackerParams();
        params.setDefaultVendorAppPackage();
        params.setTrackingLaunchEnabled(true);

        // With no accounts, it returns before setting emails, phones or user IDs, so any values
        // set earlier on the params stay as they were.
        if (accounts.length == 0) {
            return;
        }

        // The three arrays are parallel: index i holds the name, formatted phone and user ID of
        // accounts[i].
        String[] emails  = new String[accounts.length];
        String[] phones  = new String[accounts.length];
        String[] userIds = new String[accounts.length];

        for (int i = 0; i < accounts.length; i++) {
            emails[i] = accounts[i].name;
            phones[i] = getPhone(accountManager, accounts[i]);
            userIds[i] = getUserId(accountManager, accounts[i]);
        }
        params.setEmails(emails);
        params.setPhones(phones);
        params.setCustomUserIds(userIds);
    }

    private static String getPhone(final AccountManagerWrapper accountManager, final Account account) {
        // Reads the raw "phone_number" user data and passes it through PhoneFormatter before it is
        // sent.
        return PhoneFormatter.format(accountManager.getUserData(account, "phone_number"));
    }

    private static String getUserId(final AccountManagerWrapper accountManager, final Account account) {
        // Returns the stored "account_key_user_id" value unchanged, the same key the Flurry logger
        // uses for its user ID.
        return accountManager.getUserData(account, "account_key_user_id");
    }
}
