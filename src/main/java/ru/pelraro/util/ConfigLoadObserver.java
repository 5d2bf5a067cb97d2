package ru.pelraro.util;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationSource;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Tells when the actual configuration has been loaded from the server (it is loaded once the user
 * accepted the agreement), so that what depends on it can start then.
 */
@LogConfig(logLevel = Level.D, logTag = "ConfigLoadObserver")
public class ConfigLoadObserver {
    private static final Log LOG = Log.getLog(ConfigLoadObserver.class);

    private final Context mContext;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mConfigLoaded;

    public ConfigLoadObserver(Context context) {
        mContext = context;
    }

    public boolean isConfigLoaded() {
        return mConfigLoaded;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void onAgreementAccepted() {
        load();
    }

    /**
     * Loads the configuration from the server; the listeners hear of it on the main thread.
     */
    public void load() {
        Locator.from(mContext).locate(ConfigurationSource.class).loadConfiguration()
                .observe(Dispatchers.mainThread(), new CommandResultFuture.CommandCallback<CommandStatus<Configuration>>() {
                    @Override
                    public void onDone(CommandStatus<Configuration> result) {
                        if (ApiStatus.statusOK(result)) {
                            mConfigLoaded = true;
                            for (Listener listener : mListeners) {
                                listener.onConfigLoaded();
                            }
                        } else {
                            LOG.w("Configuration not loaded: " + result);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        LOG.w("Configuration load cancelled");
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e("Configuration load failed", e);
                    }
                });
    }

    public interface Listener {
        void onConfigLoaded();
    }
}
