/*
 * Starts the configuration load at startup and tells listeners when startup may go on. On a first
 * launch it uses CheckLoadActualConfigurationCommand to wait until the load finishes or a delay
 * read from shared preferences passes; on later launches it does not wait. Whatever the outcome,
 * the completion listener runs on the main thread and marks the manager initialized. After that,
 * newly added listeners are called straight away.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.MainThread;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CompletedFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "InitConfigurationRepoManager")
public class InitConfigurationRepoManager {

    private static final Log LOG = Log.getLog(InitConfigurationRepoManager.class);

    private final CopyOnWriteArrayList<ConfigurationReadyListener> listeners = new CopyOnWriteArrayList<ConfigurationReadyListener>();
    private final Context context;

    /**
     * Volatile; once set to true it is never reset, so each listener added afterwards is called
     * immediately.
     */
    private volatile boolean initialized;

    public static InitConfigurationRepoManager getManager(Context context) {
        return Locator.from(context).locate(InitConfigurationRepoManager.class);
    }

    public InitConfigurationRepoManager(Context context) {
        this.context = context;
    }

    /**
     * Must be called for listeners ever to be notified, since only the completion listener
     * attached here calls notifyInitialized.
     */
    public void startCheck() {
        createCheckLoadCommand().observe(Dispatchers.mainThreadExecutor(), new CompletionListener(this));
    }

    /**
     * Meant for the main thread, where notifyInitialized also runs through the main-thread
     * executor, so a listener is either called at once or added before the notifying loop runs.
     */
    @MainThread
    public void addListener(ConfigurationReadyListener listener) {
        if (initialized) {
            listener.onReady();
        } else {
            listeners.add(listener);
        }
    }

    public void notifyInitialized() {
        initialized = true;
        // Listeners stay in the list after being notified; the copy-on-write list lets a listener
        // remove itself inside onReady without disturbing the loop.
        for (ConfigurationReadyListener listener : listeners) {
            listener.onReady();
        }
    }

    public void removeListener(ConfigurationReadyListener listener) {
        listeners.remove(listener);
    }

    private CommandResultFuture<CommandStatus> createCheckLoadCommand() {
        ConfigurationSource configurationSource = Locator.from(context).locate(ConfigurationSource.class);
        // The load starts on every launch, before the first-launch check; later launches only skip
        // waiting for it.
        CommandResultFuture<CommandStatus<Configuration>> loadCallback = configurationSource.loadConfiguration();
        if (SplashScreenActivity.isFirstLaunch(context)) {
            long checkDelay = getCheckDelay(context);
            return new CheckLoadActualConfigurationCommand(context, loadCallback, checkDelay, TimeUnit.MILLISECONDS).execute(RequestArbiter.getInstance(context));
        } else {
            // An already completed future, so the completion listener fires right away and startup
            // does not wait for the load.
            return new CompletedFuture<>(null);
        }
    }

    private static long getCheckDelay(Context context) {
        // Defaults to 3000 ms when the preference has not been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("check_load_actual_config_delay", 3000L);
    }

    /**
     * Every outcome, whether status, cancellation or error, ends in notifyInitialized, so startup
     * does not stay blocked after a failed load.
     */
    private static class CompletionListener implements CommandResultFuture.CommandCallback {

        private final InitConfigurationRepoManager manager;

        @Override
        public void onDone(Object result) {
            onStatus((CommandStatus) result);
        }

        CompletionListener(InitConfigurationRepoManager manager) {
            this.manager = manager;
        }

        public void onStatus(CommandStatus status) {
            manager.notifyInitialized();
        }

        @Override
        public void onCancelled() {
            manager.notifyInitialized();
        }

        @Override
        public void onError(Exception commandException) {
            manager.notifyInitialized();
        }
    }

    public interface ConfigurationReadyListener {
        void onReady();
    }
}
