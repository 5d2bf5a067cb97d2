/*
 * Decides whether images should be loaded, based on the show_images_settings_pref preference. The
 * preference picks one policy at construction: a fixed on or off answer, or one driven by
 * connection quality. The manager caches the policy's first answer and, while it has a listener,
 * registers itself as the policy's listener. It forwards only real on/off transitions to its own
 * single listener.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.concurrent.Callable;

import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.signal_indicator.ConnectionQualityResolver;
import ru.pelraro.utils.Locator;

public class ImageLoaderModeManagerImpl implements LoadingModeManager, LoadingModeManager.LoadingModeListener {

    /**
     * Holds at most one listener; a second addListener replaces the first.
     */
    private LoadingModeListener listener;
    private final LoadingPolicy policy;
    /**
     * Cached answer; after construction it changes only through onEnabled and onDisabled, never by
     * asking the policy again.
     */
    private boolean imageLoadingEnabled;

    public ImageLoaderModeManagerImpl(@NonNull SharedPreferences sharedPreferences, @NonNull Context context) {
        this.policy = LoadingPolicyFactory.from(sharedPreferences).createPolicy(context);
        this.imageLoadingEnabled = policy.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return imageLoadingEnabled;
    }

    @Override
    public void addListener(@NonNull LoadingModeListener listener) {
        this.listener = listener;
        // The manager, not the caller, listens to the policy so it can drop repeated
        // notifications; for the connection-quality policy this also subscribes to the monitor.
        policy.setListener(this);
    }

    @Override
    public void removeListener(@NonNull LoadingModeListener listener) {
        // Removing a listener that is not the current one does nothing and leaves the policy
        // subscription in place.
        if (this.listener == listener) {
            this.listener = null;
            policy.setListener(null);
        }
    }

    @Override
    public void onEnabled() {
        // A repeated enable while already enabled is swallowed, so the listener hears only
        // transitions; onDisabled below mirrors this.
        if (!imageLoadingEnabled) {
            imageLoadingEnabled = true;
            if (listener != null) {
                listener.onEnabled();
            }
        }
    }

    @Override
    public void onDisabled() {
        if (imageLoadingEnabled) {
            imageLoadingEnabled = false;
            if (listener != null) {
                listener.onDisabled();
            }
        }
    }

    /**
     * Each constant builds its own policy; the constant names are the values read from the
     * preference.
     */
    enum LoadingPolicyFactory {
        NEVER {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new ConstantPolicy(false);
            }
        },
        WIFI {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new ConnectionQualityLoadingPolicy(context);
            }
        },
        ALWAYS {
            @Override
            LoadingPolicy createPolicy(Context context) {
                return new ConstantPolicy(true);
            }
        };

        abstract LoadingPolicy createPolicy(Context context);

        public static LoadingPolicyFactory from(SharedPreferences preferences) {
            // With no stored value WIFI is used, giving the connection-quality policy; a stored
            // string that matches none of NEVER, WIFI or ALWAYS makes valueOf throw
            // IllegalArgumentException.
            return LoadingPolicyFactory.valueOf(preferences.getString("show_images_settings_pref", LoadingPolicyFactory.WIFI.name()));
        }
    }

    private interface LoadingPolicy {
        void setListener(LoadingModeListener listener);

        boolean isEnabled();
    }

    private static class ConnectionQualityLoadingPolicy implements LoadingPolicy, ConnectionQualityMonitor.QualityListener {

        /**
         * Both resolvers are keyed on this single level: the GOOD entry enables or answers true,
         * and the fallback disables or answers false.
         */
        public static final ConnectionQuality threshold = ConnectionQuality.GOOD;
        private final ConnectionQualityMonitor monitor;

        /**
         * Evaluated on each quality change; its callables call the listener, so it pushes
         * transitions instead of returning a value.
         */
        private final ConnectionQualityResolver<Void> reloadResolver;
        /**
         * Answers isEnabled directly with a Boolean and never calls the listener.
         */
        private final ConnectionQualityResolver<Boolean> imagesEnabledResolver;

        private LoadingModeListener listener;

        public ConnectionQualityLoadingPolicy(Context context) {
            Locator locator = Locator.from(context);
            this.monitor = locator.locate(ConnectionQualityMonitor.class);
            this.reloadResolver =
                    new ConnectionQualityResolver.ConnectionQualityResolverBuilder<Void>(context)
                            .putCallable(threshold, new EnableTask())
                            .setFallback(new DisableTask())
                            .build();
            this.imagesEnabledResolver =
                    new ConnectionQualityResolver.ConnectionQualityResolverBuilder<Boolean>(context)
                            .putCallable(threshold, new ConstantCallable<>(true))
                            .setFallback(new ConstantCallable<>(false))
                            .build();
        }


        private class EnableTask implements Callable<Void> {

            @Override
            public Void call() throws Exception {
                // The listener here is the owning manager, which ignores the call if images are
                // already enabled.
                listener.onEnabled();
                return null;
            }
        }

        private class DisableTask implements Callable<Void> {

            @Override
            public Void call() throws Exception {
                listener.onDisabled();
                return null;
            }
        }

        private static class ConstantCallable<T> implements Callable<T> {

            private final T value;

            public ConstantCallable(T value) {
                this.value = value;
            }


            @Override
            public T call() throws Exception {
                return value;
            }
        }

        @Override
        public void setListener(LoadingModeListener listener) {
            // A non-null listener subscribes to quality changes and null unsubscribes, so the
            // monitor calls back only while the manager has a listener.
            this.listener = listener;
            if (listener != null) {
                monitor.addListener(this);
            } else {
                monitor.removeListener(this);
            }
        }

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            // The reported quality is not passed on; resolve() takes no argument and reaches its
            // outcome by itself.
            reloadResolver.resolve();
        }

        @Override
        public boolean isEnabled() {
            // In the code here this is read only once, from the manager's constructor.
            return imagesEnabledResolver.resolve();
        }
    }


    /**
     * Used for NEVER and ALWAYS; it never notifies, so the manager's cached value stays at its
     * initial answer.
     */
    private static class ConstantPolicy implements LoadingPolicy {

        private final boolean enabled;

        private ConstantPolicy(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void setListener(LoadingModeListener listener) {
            // nothing to do
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }
}
