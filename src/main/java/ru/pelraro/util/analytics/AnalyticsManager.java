/*
 * Forwards activity start and stop to two analytics sinks: Google Analytics, and the
 * AnalyticsLogger found through the application's locator. It also registers the HockeyApp update
 * manager, but only in test builds. Each public hook reports to Google Analytics first and then to
 * the logger. Because of the cast to MailApplication, every activity passed in must belong to that
 * application.
 */
package ru.pelraro.util.analytics;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import net.hockeyapp.android.UpdateManager;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.mailapp.AppConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.Callback;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

@LogConfig(logLevel = Level.D, logTag = "AnalyticsManager")
public class AnalyticsManager {

    private final static Log log = Log.getLog(AnalyticsManager.class);

    public static void onActivityStart(final Activity activity) {
        reportActivityStartToGA(activity);
        ((MailApplication) activity.getApplication()).getLocator().locate(AnalyticsLogger.class).start(activity);
    }

    private static void reportActivityStartToGA(final Activity activity) {
        // The Google Analytics call runs inside the PackageSafeUtils callback, and the
        // PackageManager the callback receives is not used.
        PackageSafeUtils.from(activity).runWith(new Callback<PackageManager, Void>() {
            @Override
            public Void call(PackageManager arg) {
                GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
                return null;
            }
        });
    }

    public static void onActivityStop(final Activity activity) {
        reportActivityStopToGA(activity);
        ((MailApplication) activity.getApplication()).getLocator().locate(AnalyticsLogger.class).stop(activity);
    }

    private static void reportActivityStopToGA(final Activity activity) {
        // Mirrors the start path, calling reportActivityStop instead.
        PackageSafeUtils.from(activity).runWith(new Callback<PackageManager, Void>() {
            @Override
            public Void call(PackageManager arg) {
                GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
                return null;
            }
        });
    }

    public static void initHockeyApp(Activity activity) {
        // Outside test builds this method does nothing.
        if (AppConfig.isTestBuild) {
            UpdateManager.register(activity, "YOUR_HOCKEYAPP_APP_ID");
        }
    }
}
