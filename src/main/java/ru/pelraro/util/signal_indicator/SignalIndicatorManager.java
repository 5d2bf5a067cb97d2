/*
 * Keeps one NotificationSignalIndicator per notifier kind and switches them all on or off
 * together. Each enum constant carries a notification id, a title and the ConnectionQualityMonitor
 * class whose quality it shows. setActive locates that monitor through Locator and adds or removes
 * the indicator as its listener. Access to the map is synchronized on the manager.
 */
package ru.pelraro.util.signal_indicator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.connection_class.ConnectionSpeedManager;
import ru.pelraro.util.connection_class.ForegroundConnectionManager;
import ru.pelraro.util.connection_class.NetworkConnectionManager;
import ru.pelraro.utils.Locator;

public class SignalIndicatorManager {

    public enum SignalIndicatorNotifier {
        /**
         * These ids double as notification ids in NotificationSignalIndicator, so each constant
         * needs its own value to get a separate notification.
         */
        FACEBOOK(101, "Facebook signal indicator", ForegroundConnectionManager.class),
        HARDWARE(102, "Hardware signale indicator", NetworkConnectionManager.class),
        NTP(103, "NTP signal indicator", ConnectionSpeedManager.class),
        COMPOSITE(104, "Composite signal indicator", ConnectionQualityMonitor.class);

        int id;
        String title;
        Class<? extends ConnectionQualityMonitor> clazz;

        SignalIndicatorNotifier(int id, String title, Class<? extends ConnectionQualityMonitor> clazz) {
            this.id = id;
            this.title = title;
            this.clazz = clazz;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends ConnectionQualityMonitor> getManagerClass() {
            return clazz;
        }
    }

    private final Context context;

    private final Map<SignalIndicatorNotifier, NotificationSignalIndicator> indicatorsByNotifier;

    public SignalIndicatorManager(Context context) {
        this.context = context;
        indicatorsByNotifier = new HashMap<>();
    }

    public void register(SignalIndicatorNotifier notifier, NotificationSignalIndicator indicator) {
        synchronized (this) {
            // Registering again for the same notifier replaces the stored indicator.
            indicatorsByNotifier.put(notifier, indicator);
        }
    }

    public void setActive(boolean active) {
        synchronized (this) {
            for (SignalIndicatorNotifier notifier : indicatorsByNotifier.keySet()) {
                // The monitor is looked up on every call rather than cached.
                ConnectionQualityMonitor monitor = Locator.from(context).locate(notifier.getManagerClass());
                if (active) {
                    monitor.addListener(indicatorsByNotifier.get(notifier));
                } else {
                    // Deactivating also cancels the notification, since removing the listener
                    // alone would leave the last one shown.
                    monitor.removeListener(indicatorsByNotifier.get(notifier));
                    indicatorsByNotifier.get(notifier).cancel();
                }
            }
        }
    }

    public static boolean isAlphaOrDebugBuild() {
        return "release".equals("alpha") || "release".equals("branchAlpha") ||
                "release".equals("debug");
    }
}
