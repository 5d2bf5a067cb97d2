/*
 * Merges up to four quality monitors into one published ConnectionQuality. Each setter stores a
 * monitor and subscribes a listener to it, so a change in any source recomputes the merged value
 * through refreshQuality. That recompute snapshots all sources under the object lock and publishes
 * through updateQuality. The started flag, flipped by start and stop, gates events from the
 * Facebook, HTTP and hardware sources and decides whether those three run; the preference source
 * is never started or stopped here, and its events are not gated. The hardware source is wrapped
 * in a cache that records this manager's own published results.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "CompositeConnectionClassManager", logLevel = Level.D)
public class CompositeConnectionClassManager extends MailRuConnectionClassManager {
    private static final Log log = Log.getLog(CompositeConnectionClassManager.class);

    @Nullable
    private ConnectionQualityMonitor facebookManager;
    @Nullable
    private ConnectionQualityMonitor httpManager;
    @Nullable
    private CachedConnectionManager hardwareManager;
    @Nullable
    private ConnectionQualityMonitor preferenceManager;

    /**
     * Guards start and stop with compareAndSet, so a repeated call does nothing and only the
     * winning call starts or stops the sources; GatedListener reads it to drop events while
     * stopped.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    public CompositeConnectionClassManager(@NonNull Context context, @NonNull NetworkInfoProvider infoProvider) {
        super(context, infoProvider);
    }

    public CompositeConnectionClassManager(@NonNull Context context) {
        this(context, new DefaultNetworkInfoProvider(context));
    }

    public void setFacebookManager(@NonNull ConnectionQualityMonitor manager) {
        synchronized (this) {
            facebookManager = manager;
            // Wrapped in GatedListener so events that arrive before start or after stop are
            // ignored.
            facebookManager.addListener(new GatedListener(new RefreshListener()));
        }
    }

    public synchronized ConnectionQualityMonitor getFacebookManager() {
        return facebookManager;
    }

    public void setHardwareManager(@NonNull ConnectionQualityMonitor manager) {
        // Default cache age: TimeUnit converts 5 minutes to 300000 ms.
        setHardwareManagerWithTimeout(manager, TimeUnit.MINUTES.toMillis(5));
    }

    public void setHardwareManagerWithTimeout(@NonNull ConnectionQualityMonitor manager, long maxAgeMillis) {
        synchronized (this) {
            // The wrapper is what getHardwareManager returns and what start, stop and
            // resetManagers act on; it forwards those calls to the given monitor.
            hardwareManager = new CachedConnectionManager(
                    getContext(),
                    getInfoProvider(),
                    manager,
                    maxAgeMillis);
            // This subscription lands on the wrapped monitor, because the wrapper forwards
            // addListener; a hardware change can reset the other sources before the recompute.
            hardwareManager.addListener(new GatedListener(new ReevaluationListener()));
            // Subscribes the wrapper to this manager's own results, so it caches each non-UNKNOWN
            // merged quality; addListener also delivers the current value at once, which the
            // wrapper ignores while it is still UNKNOWN.
            addListener(hardwareManager);
        }
    }

    public synchronized ConnectionQualityMonitor getHardwareManager() {
        return hardwareManager;
    }

    public void setHttpManager(@NonNull ConnectionQualityMonitor manager) {
        synchronized (this) {
            httpManager = manager;
            httpManager.addListener(new GatedListener(new RefreshListener()));
        }
    }

    public synchronized ConnectionQualityMonitor getHttpManager() {
        return httpManager;
    }

    public void setPreferenceManager(@NonNull ConnectionQualityMonitor manager) {
        synchronized (this) {
            preferenceManager = manager;
            // Not gated, so a changed test preference recomputes even while stopped.
            preferenceManager.addListener(new RefreshListener());
        }
    }

    /*
     * The test preference wins, then the config switch; otherwise the better of the
     * Facebook and HTTP estimates is taken and checked against the hardware estimate
     * on mobile networks.
     */
    private ConnectionQuality computeQuality() {
        ConnectionQuality preferenceQuality;
        ConnectionQuality hardwareQuality;
        ConnectionQuality facebookQuality;
        ConnectionQuality httpQuality;
        ConnectionQuality result = ConnectionQuality.UNKNOWN;

        // Reads all four sources in one locked block so a setter on another thread cannot swap a
        // source mid-read; the decision below runs outside the lock.
        synchronized (this) {
            hardwareQuality = qualityOf(hardwareManager);
            facebookQuality = qualityOf(facebookManager);
            httpQuality = qualityOf(httpManager);
            preferenceQuality = qualityOf(preferenceManager);
        }

        // A known preference overrides everything, including the config switch.
        if (preferenceQuality != ConnectionQuality.UNKNOWN) {
            result = preferenceQuality;
        } else if (isDisabledByConfig()) {
            // With connection class turned off in the configuration, the result is pinned to
            // EXCELLENT.
            result = ConnectionQuality.EXCELLENT;
        } else if (facebookQuality != ConnectionQuality.UNKNOWN || httpQuality != ConnectionQuality.UNKNOWN) {
            if (facebookQuality != ConnectionQuality.UNKNOWN) {
                result = facebookQuality;
            }
            // ConnectionQuality compares in declaration order POOR, MODERATE, GOOD, EXCELLENT, so
            // a negative compareTo means HTTP is better; for example, Facebook MODERATE and HTTP
            // GOOD yield GOOD.
            if (httpQuality != ConnectionQuality.UNKNOWN
                    && (result == ConnectionQuality.UNKNOWN
                    || (result != ConnectionQuality.UNKNOWN && result.compareTo(httpQuality) < 0))) {
                result = httpQuality;
            }
            // On mobile data the hardware estimate acts as a floor: a measured result worse than
            // it is raised to it, so measured POOR with hardware GOOD gives GOOD.
            NetworkInfo info = getNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (hardwareQuality != ConnectionQuality.UNKNOWN) {
                    if ((result != ConnectionQuality.UNKNOWN)
                            && (result.compareTo(hardwareQuality) < 0)) {
                        result = hardwareQuality;
                    }
                } else {
                    // Here hardwareQuality is UNKNOWN, so a POOR or MODERATE mobile result becomes
                    // UNKNOWN, while GOOD or EXCELLENT stand.
                    if ((result != ConnectionQuality.UNKNOWN)
                            && (result.compareTo(ConnectionQuality.GOOD) < 0)) {
                        result = hardwareQuality;
                    }
                }
            }
        } else {
            // Neither measured source knows anything, so the hardware value is used as is, which
            // may itself be UNKNOWN.
            result = hardwareQuality;
        }

        log.d("\t | Facebook class: " + facebookQuality
                + "\n\t | Http class: " + httpQuality
                + "\n\t | Hardware: " + hardwareQuality
                + "\n\t | Test preference: " + preferenceQuality
                + "\n\t | Result: " + result);
        return result;
    }

    private ConnectionQuality qualityOf(ConnectionQualityMonitor manager) {
        // An unset source counts as UNKNOWN, so every branch above treats it like a source with no
        // data.
        return manager == null ? ConnectionQuality.UNKNOWN : manager.getQuality();
    }

    boolean isDisabledByConfig() {
        // Looks up the configuration through the Locator on each recompute that reaches it, so a
        // changed setting takes effect on the next recompute.
        return !Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration().isConnectionClassEnabled();
    }

    @VisibleForTesting
    void refreshQuality() {
        // Listeners of this manager are notified only when the recomputed value differs from the
        // current one.
        ConnectionQuality newQuality = computeQuality();
        updateQuality(newQuality);
    }

    @Override
    public void start() {
        // Setters do not start anything, so a source set after start has run stays idle until the
        // next stop and start.
        if (started.compareAndSet(false, true)) {
            startManager(getFacebookManager());
            startManager(getHttpManager());
            startManager(getHardwareManager());
        }
    }

    @Override
    public void stop() {
        if (started.compareAndSet(true, false)) {
            stopManager(getFacebookManager());
            stopManager(getHttpManager());
            stopManager(getHardwareManager());
        }
    }

    private void startManager(@Nullable ConnectionQualityMonitor manager) {
        if (manager != null) {
            manager.start();
        }
    }

    private void stopManager(@Nullable ConnectionQualityMonitor manager) {
        if (manager != null) {
            manager.stop();
        }
    }

    /**
     * Runs when hardware reports a worse quality; resetting the hardware wrapper also zeroes its
     * cache age, so its next mobile read goes to the wrapped monitor.
     */
    private void resetManagers() {
        synchronized (this) {
            if (facebookManager != null) {
                facebookManager.reset();
            }
            if (httpManager != null) {
                httpManager.reset();
            }
            if (hardwareManager != null) {
                hardwareManager.reset();
            }
        }
    }

    /**
     * Serves the hardware estimate from a cache of merged results. On mobile it returns the last
     * cached value for up to maxAgeMillis and asks the wrapped monitor after that; on any other
     * connected network it returns MODERATE; with no network info it asks the wrapped monitor.
     * Listener and lifecycle calls go straight to the wrapped monitor.
     */
    static class CachedConnectionManager extends MailRuConnectionClassManager implements QualityListener {
        @NonNull
        private final ConnectionQualityMonitor delegate;
        private ConnectionQuality cachedQuality = ConnectionQuality.UNKNOWN;
        /**
         * Starts at 0, so the first mobile read is older than any realistic maxAge and goes to the
         * wrapped monitor.
         */
        private long lastUpdate;
        private long maxAgeMillis;

        protected CachedConnectionManager(@NonNull Context context, @NonNull NetworkInfoProvider infoProvider, @NonNull ConnectionQualityMonitor delegate, long maxAgeMillis) {
            super(context, infoProvider);
            this.delegate = delegate;
            this.maxAgeMillis = maxAgeMillis;
        }

        @Override
        public void addListener(QualityListener listener) {
            delegate.addListener(listener);
        }

        @Override
        public void removeListener(QualityListener listener) {
            delegate.removeListener(listener);
        }

        @Override
        public void reset() {
            delegate.reset();
            // Zeroing the age makes the cache stale so the next mobile read asks the wrapped
            // monitor; cachedQuality itself is kept.
            lastUpdate = 0;
        }

        @Override
        public void start() {
            delegate.start();
        }

        @Override
        public void stop() {
            delegate.stop();
        }

        @NonNull
        @Override
        public ConnectionQuality getQuality() {
            NetworkInfo info = getNetworkInfo();
            if (info != null) {
                // With the default 300000 ms, a value cached 120000 ms ago is returned; at 300001
                // ms the wrapped monitor's current quality is returned instead.
                return info.getType() == ConnectivityManager.TYPE_MOBILE
                        ? System.currentTimeMillis() - lastUpdate > maxAgeMillis ? delegate.getQuality() : cachedQuality
                        : ConnectionQuality.MODERATE;
            }
            return delegate.getQuality();
        }

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            // UNKNOWN results are not cached, so a momentary unknown merge neither wipes the last
            // known value nor refreshes its age.
            if (quality != ConnectionQuality.UNKNOWN) {
                lastUpdate = System.currentTimeMillis();
                cachedQuality = quality;
            }
        }
    }

    private class RefreshListener implements QualityListener {
        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            refreshQuality();
        }
    }

    private class ReevaluationListener implements QualityListener {
        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            // Resets all sources when this manager has no result yet or its result is better than
            // the new hardware value, for example current EXCELLENT against hardware MODERATE, so
            // the sources drop their collected data; it then recomputes in either case.
            if (getQuality() == ConnectionQuality.UNKNOWN ||
                    getQuality().compareTo(quality) > 0) {
                resetManagers();
            }
            refreshQuality();
        }
    }

    /**
     * Forwards events only while started is true; the check runs when the event arrives, so an
     * event posted to the main thread before stop is dropped if stop has run by then.
     */
    private class GatedListener implements QualityListener {

        private final QualityListener delegate;

        GatedListener(QualityListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            if (started.get()) {
                delegate.onQualityChanged(quality);
            }
        }
    }
}
