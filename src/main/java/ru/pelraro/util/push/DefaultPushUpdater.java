/*
 * Keeps push registration in line with transport availability and account presence, and records
 * each availability result in PushHistory. update checks the app-upgrade flag and the transport
 * availability first. It unregisters and maybe alerts the user when push is unavailable. Otherwise
 * it registers when not yet registered, or after an upgrade, provided a "com.my.mail" account
 * exists. A successful registration logs an analytics event naming its cause.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DefaultPushUpdater")
public class DefaultPushUpdater implements PushUpdater {
    private static final Log LOG = Log.getLog(DefaultPushUpdater.class);
    private final Context mContext;
    private final PushHistory mPushHistory;
    private final PushMessagesTransport mPushTransport;

    public DefaultPushUpdater(Context context, PushMessagesTransport pushTransport, PushHistory pushHistory) {
        mContext = context;
        mPushHistory = pushHistory;
        mPushTransport = pushTransport;
    }

    @Override
    public void update() {
        LOG.d("Start update");

        // Read before the branches, because it decides both whether to re-register and which cause
        // is reported.
        boolean isUpgraded = isAppUpgraded();
        PushMessagesTransport.AvailabilityCheckResult checkResult = getAvailability();
        if(!checkResult.isAvailable()) {
            LOG.d("Push transport not available");
            if(isRegistered()) {
                mPushTransport.unregister();
            }
            showUserAlertIfWeShould(checkResult);
        } else if((!isRegistered() || isUpgraded) && hasActiveAccounts()) {
            if(mPushTransport.register()) {
                LOG.d("Push transport is available");
                // For example, an upgraded app reports "app_update", while a first registration
                // reports "updater".
                String push_register_request_event_cause = isUpgraded ? "app_update" : "updater";
                onRegisteredAfterAppUpgrade(push_register_request_event_cause);
            }
        }

        // Stored on every run, so the next run's alert decision sees this run's availability.
        mPushHistory.storeCurrentState(checkResult.isAvailable());
    }

    private PushMessagesTransport.AvailabilityCheckResult getAvailability() {
        return mPushTransport.getAvailability();
    }

    @Analytics()
    private void onRegisteredAfterAppUpgrade(String cause) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cause", String.valueOf(cause));
        // The event is logged only when the context is not an AnalyticsContext.
        if (! (context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Push_Register_Request_Event", params);
        }
    }

    protected boolean isRegistered() {
        return mPushTransport.isRegistered();
    }

    protected boolean isResultAvailable() {
        // Queries the transport again instead of reusing a result from update.
        return getAvailability().isAvailable();
    }

    private void showUserAlertIfWeShould(PushMessagesTransport.AvailabilityCheckResult checkResult) {
        // Alerts only on the first failure, meaning no history yet or available last time. Once
        // false has been stored, repeated failures stay silent.
        final boolean wereHistoryOrPushNotAvailable = !mPushHistory.hasRecord() || mPushHistory.wasAvailableLastTime();
        final boolean isUserRecoverable = checkResult.isUserRecoverable();
        if (wereHistoryOrPushNotAvailable && isUserRecoverable) {
            checkResult.showUserRecoveryNotification(mContext);
        }
    }

    protected boolean hasActiveAccounts() {
        return Authenticator.getAccountManagerWrapper(mContext.getApplicationContext()).getAccountsByType("com.my.mail").length > 0;
    }

    protected boolean isAppUpgraded() {
        // Requires the application object to be a MailApplication, or the cast throws
        // ClassCastException.
        return ((MailApplication) mContext.getApplicationContext()).getAppUpgraded();
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Persists the availability from the last update run.
     */
    public interface PushHistory {
        boolean hasRecord();
        boolean wasAvailableLastTime();
        void storeCurrentState(boolean state);
    }
}
