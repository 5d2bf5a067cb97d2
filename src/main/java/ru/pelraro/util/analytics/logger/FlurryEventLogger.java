/*
 * Sends events to Flurry and keeps Flurry's user ID in step with the current mailbox login. The
 * constructor sets the ID from the stored login at once. If the data manager is already
 * authorized, it registers for profile changes; otherwise it waits for a content callback to do
 * so. start and stop open and close a Flurry session for the given context.
 */
package ru.pelraro.util.analytics.logger;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.analytics.ThresholdAnalyticsLogger;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentListenerRegistry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Flurry event logger
 */
@LogConfig(logTag = "FlurryEventLoggerImpl", logLevel = Level.D)
public class FlurryEventLogger extends ThresholdAnalyticsLogger {

    private static final Log log = Log.getLog(FlurryEventLogger.class);

    private final Context context;

    /**
     * The listener fields are assigned by instance initializers, which run before this constructor
     * body, so they are non-null here despite being declared further down.
     */
    public FlurryEventLogger(final Context context) {
        super(10);
        this.context = context;

        setUserId(CommonDataManager.getLogin(context));

        // Turns off Flurry's uncaught-exception capture and its own logging.
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setLogEnabled(false);

        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        if (dataManager.isAuthorized()) {
            attachManager(dataManager);

        } else {
            ContentListenerRegistry.from(context)
                    .addCallback(managerListener);
        }
    }

    @Override
    public synchronized void sendEvent(final String eventName, final Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    @Override
    public void start(Context context) {
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void stop(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * Registers the profile listener and sets the user ID for the manager's current login; each
     * call adds the listener again.
     */
    public void attachManager(CommonDataManager dataManager) {
        String login = dataManager.getCurrentLogin();
        dataManager.addProfileListener(mailboxListener);
        setUserId(login);
    }

    /**
     * Runs when the content registry fires, fetching the shared CommonDataManager at that point
     * rather than holding one from construction.
     */
    private final ContentListenerRegistry.Callback managerListener = new ContentListenerRegistry.Callback() {
        @Override
        public void run() {
            attachManager(CommonDataManager.getInstance(context));
        }
    };

    private final MailContentApi.ProfileChangeCallback mailboxListener = new MailContentApi.ProfileChangeCallback() {
        @Override
        public void onCurrentProfileChanged(@NonNull MailboxProfile profile) {
            setUserId(profile.getLogin());
        }

        @Override
        public void onProfileUpdated(@NonNull MailboxProfile profile) {

        }
    };

    /**
     * Null or empty logins are skipped, leaving the previous Flurry user ID in place. Otherwise
     * the ID comes from the "account_key_user_id" user data of the account with that login and the
     * app's account type, not from the login itself.
     */
    private void setUserId(final String login) {
        if (!TextUtils.isEmpty(login)) {
            log.i("Set UserId for login : " + login);
            FlurryAgent.setUserId(Authenticator.getAccountManager(context).getUserData(new Account(login, "com.my.mail"), "account_key_user_id"));
        }
    }

}
