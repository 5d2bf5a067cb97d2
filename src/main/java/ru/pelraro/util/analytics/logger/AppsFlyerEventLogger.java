/*
 * Forwards app events to the AppsFlyer SDK, but only a fixed set of them, each under its own name
 * and filtered by a per-event predicate. logEvent maps the incoming name to an Event constant and
 * asks that constant's predicate whether to send. Names with no mapping become EMPTY, which is
 * never sent. The "Welcome_View" name is special: it reads and resets flags in default
 * SharedPreferences to choose between registration and authorization events. The once-only events
 * share a SharedPreferences flag store with the saveFlag and loadFlag helpers.
 */
package ru.pelraro.util.analytics.logger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.analytics.AbstractAnalyticsLogger;
import ru.pelraro.deviceinfo.DeviceInfoCollector;
import ru.pelraro.registration.Statistic;
import ru.pelraro.util.analytics.AppsFlyerListener;

public class AppsFlyerEventLogger extends AbstractAnalyticsLogger {
    private final Context appContext;

    /**
     * Each constant pairs the name sent to AppsFlyer with the predicate that decides whether it is
     * sent; the one-argument constructor gives AlwaysPredicate.
     */
    private enum Event {
        APP_START("AppLaunch_State"),
        AUTHORIZATION("authorization", new OncePredicate()),
        AUTHORIZATION_MULTIPLE("authorization_multiple", new OncePredicate()),
        REGISTRATION("registration", new OncePredicate()),
        MESSAGES_LIST_VIEW("MessageList_View"),
        MESSAGE_VIEW("Mail_View"),
        SENT_MESSAGE("Request_cgi-bin_sentmsg_Event", new ResultOkPredicate()),
        EMPTY("", new NeverPredicate());

        private String mEventName;
        private EventPredicate mPredicate;

        Event(final String name) {
            mEventName = name;
            mPredicate = new AlwaysPredicate();
        }

        Event(final String name, final EventPredicate predicate) {
            mEventName = name;
            mPredicate = predicate;
        }

        public String getEventName() {
            return mEventName;
        }

        /**
         * Passes this constant's own name, not the caller's, so once-only flags are keyed by the
         * sent name.
         */
        public boolean needTrackEvent(Context context, Map<String, String> values) {
            return mPredicate.shouldTrack(mEventName, values, context);
        }
    }

    /**
     * SDK setup is posted to the main looper rather than run here, so it happens after the
     * constructor returns; the cast to Application requires getApplicationContext() to return the
     * Application object.
     */
    public AppsFlyerEventLogger(final Context context) {
        appContext = context.getApplicationContext();
        final AppsFlyerListener listener = new AppsFlyerListener(appContext);
        Handler h = new Handler(appContext.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // The AppsFlyer key is read through the constructor's original context, which the
                // Runnable captures.
                AppsFlyerLib.getInstance().init(context.getString(R.string.flyer_id), listener, appContext);
                AppsFlyerLib.getInstance().startTracking((Application) appContext, context.getString(R.string.flyer_id));
                AppsFlyerLib.getInstance().setDebugLog(true);
                AppsFlyerLib.getInstance().setAdditionalData(new DeviceInfoCollector().getDeviceInfo(context));
            }
        });
    }

    /**
     * The sent name comes from the resolved Event; for example, "Welcome_View" with the
     * registration flag set is sent as "registration". The params are copied into a
     * HashMap<String, Object> for the SDK call.
     */
    @Override
    public void logEvent(final String eventName, final Map<String, String> params) {
        final Event event = resolveEvent(eventName);
        if (event.needTrackEvent(appContext, params)) {
            AppsFlyerLib.getInstance().trackEvent(appContext, event.getEventName(), new HashMap<String, Object>(params));
        }
    }

    /**
     * Only four names map straight through; "Welcome_View" is decided from stored state, and any
     * other name resolves to EMPTY.
     */
    private Event resolveEvent(final String eventName) {
        Event res;
        if (eventName.equals("AppLaunch_State")) {
            res = Event.APP_START;
        } else if (eventName.equals("MessageList_View")) {
            res = Event.MESSAGES_LIST_VIEW;
        } else if (eventName.equals("Mail_View")) {
            res = Event.MESSAGE_VIEW;
        } else if (eventName.equals("Request_cgi-bin_sentmsg_Event")) {
            res = Event.SENT_MESSAGE;
        } else if (eventName.equals("Welcome_View")) {
            // Each "Welcome_View" consumes the stored state: the enter type is always reset to 0,
            // and the registration flag is cleared when it was set. A second "Welcome_View"
            // therefore resolves to EMPTY unless the flags are set again.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean isRegistration = Statistic.getRegistrationFlag(prefs);
            int enterType = Statistic.getEnterType(prefs);
            Statistic.setEnterType(prefs, 0);
            // Registration takes precedence over the enter type; with the flag set and an enter
            // type of 2, the result is still REGISTRATION.
            if (isRegistration) {
                Statistic.setRegistrationFlag(prefs, false);
                res = Event.REGISTRATION;
            } else if (enterType == 2) {
                res = Event.AUTHORIZATION;
            } else if (enterType == 3) {
                res = Event.AUTHORIZATION_MULTIPLE;
            } else {
                res = Event.EMPTY;
            }
        } else {
            res = Event.EMPTY;
        }
        return res;
    }

    public interface EventPredicate {
        public boolean shouldTrack(String eventName, Map<String, String> params, Context context);
    }

    /**
     * Returns true only the first time for a given event name on this device and stores a flag so
     * later calls return false; the flag persists in default SharedPreferences across launches.
     */
    private static class OncePredicate implements EventPredicate {

        @Override
        public boolean shouldTrack(String eventName, Map<String, String> params, Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!loadFlag(prefs, eventName)) {
                // The flag is written before returning true, so even if the send fails, the event
                // is never offered again.
                saveFlag(prefs, eventName, true);
                return true;
            }
            return false;
        }
    }

    private static class NeverPredicate implements EventPredicate {

        @Override
        public boolean shouldTrack(String eventName, Map<String, String> params, Context context) {
            return false;
        }
    }

    private static class AlwaysPredicate implements EventPredicate {

        @Override
        public boolean shouldTrack(String eventName, Map<String, String> params, Context context) {
            return true;
        }
    }

    /**
     * Sends only when the params carry a "result" entry exactly equal to "OK"; a different case,
     * such as "ok", is rejected.
     */
    private static class ResultOkPredicate implements EventPredicate {

        @Override
        public boolean shouldTrack(String eventName, Map<String, String> params, Context context) {
            return params.containsKey("result") && params.get("result").equals("OK");
        }
    }

    /**
     * Keys are "flyer_event" followed by the event name, e.g. "flyer_eventregistration"; apply()
     * writes asynchronously while the in-memory value updates at once.
     */
    private static final void saveFlag(SharedPreferences prefs, String name, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("flyer_event" + name, value);
        edit.apply();
    }

    private static final boolean loadFlag(SharedPreferences prefs, String name) {
        return prefs.getBoolean("flyer_event" + name, false);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void stop(Context context) {

    }
}
