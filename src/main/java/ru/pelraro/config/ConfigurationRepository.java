/*
 * Holds the configuration in use and refreshes it from the server. The constructor builds a first
 * configuration synchronously: it takes the etalon configuration from the assets, then the locally
 * stored one merged with the etalon parameters, and falls back to a default. loadConfiguration
 * sends a request that carries the current configuration's segments, version, checksum and profile
 * along with a per-type outdating checker. It fills any downloadable type missing from the answer
 * with locally stored data and merges the result with the etalon parameters. On success it swaps
 * the result in and writes it to local storage, and it records the issue time in shared
 * preferences as the last request time.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.logic.plates.PlateFactory;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ResultTransformer;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.UpgradeChecker;
import ru.pelraro.util.VersionUpgradeChecker;
import ru.pelraro.util.assertion.HockeyappAsserter;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ConfigurationRepository")
public class ConfigurationRepository extends ConfigurationProvider implements ConfigurationSource {

    private static final Log LOG = Log.getLog(ConfigurationRepository.class);

    private final Context appContext;

    /**
     * Volatile because loadConfiguration writes it from the load's result thread while any caller
     * of getConfiguration reads it; the constructor sets it before any other method runs.
     */
    private volatile Configuration currentConfiguration;

    private final ConfigLoader configFactory;

    private final RequestArbiter arbiter;

    /**
     * One outdating checker per downloadable type, sent with every server request; each type
     * starts as always outdated, and after a local load RB gets a time-based checker.
     */
    private Map<ConfigurationType, ConfigOutdatingChecker> configByType = new HashMap<>();

    /**
     * Parameters merged from the etalon configuration alone; loadEtalonConfiguration sets them,
     * and they are passed as localParams to mergeConfigs when local and server bundles are merged.
     */
    private AppConfigSourceImpl mergedParams;

    /**
     * Handed to the RB time-based checker; the public constructor uses a VersionUpgradeChecker,
     * and the package-private one lets another be supplied.
     */
    private final UpgradeChecker dataSupplier;

    public ConfigurationRepository(Context context, ConfigLoader factory) {
        this(context, factory, new VersionUpgradeChecker());
    }

    ConfigurationRepository(Context context, ConfigLoader factory, UpgradeChecker upgradeChecker) {
        this.appContext = context.getApplicationContext();
        this.configFactory = factory;
        this.arbiter = RequestArbiter.getInstance(appContext);
        this.dataSupplier = upgradeChecker;

        // Checkers are set up before the first load, because loading the local configuration
        // replaces the checkers for the types it returns.
        initConfigTypes();
        // Runs blocking loads inside the constructor, so creating the repository waits for the
        // etalon read with no time limit and up to one second for the local read.
        setConfiguration(loadInitialConfiguration());
    }

    private void initConfigTypes() {
        for (ConfigurationType type : ConfigurationType.values()) {
            if (type.isDownloadable()) {
                configByType.put(type, new ConfigOutdatingChecker.AlwaysOutdatedChecker());
            }
        }
    }

    /**
     * The repository that the set-up registers as the ConfigurationProvider.
     */
    public static ConfigurationRepository from(Context context) {
        return (ConfigurationRepository) ConfigurationProvider.getProvider(context);
    }

    /**
     * Returns -1 until a server configuration has been written to local storage successfully.
     */
    public static long getLastRequestTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("prefs_key_last_configuration_request", -1L);
    }

    public static void saveLastRequestTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_last_configuration_request", time).apply();
    }

    private Configuration loadInitialConfiguration() {
        // The etalon load must come first because it sets mergedParams, which the local load then
        // merges in.
        Configuration previouslyLoaded = loadEtalonConfiguration();
        Configuration frozen = loadLocalConfiguration();
        // Preference order is local configuration, then etalon, then a default built from the
        // PlateFactory, so a missing asset and a missing local copy still yield a configuration.
        if (frozen != null) {
            return frozen;
        } else if (previouslyLoaded != null) {
            return previouslyLoaded;
        } else {
            return MailAppConfiguration.createDefault(PlateFactory.from(appContext));
        }
    }

    private Configuration loadLocalConfiguration() {
        Configuration result = null;
        try {
            // Uses the factory's RB request, and the mapped result is awaited for at most one
            // second; a timeout, interruption or failure leaves the result null, so the etalon or
            // default is used instead.
            result = configFactory.createRbRequest().createCommand()
                    .execute(arbiter)
                    .map(new ResultTransformer<Object, Configuration>() {
                        @Override
                        public Configuration transform(@NonNull Object input) {
                            Configuration result = null;
                            if (input instanceof ConfigurationBundle) {
                                ConfigurationBundle configurationBundle = (ConfigurationBundle) input;
                                // The field holds the etalon parameters set by
                                // loadEtalonConfiguration; if the etalon load failed it is null
                                // and only the local entries are merged.
                                AppConfigSourceImpl mergedParams = mergeConfigs(configurationBundle.getEntries(), ConfigurationRepository.this.mergedParams);
                                MailAppConfiguration conf = new MailAppConfiguration(mergedParams, configurationBundle.getEntries(), PlateFactory.from(appContext));
                                // A local configuration's issue time is the last saved request
                                // time, or -1 if none was saved.
                                conf.setIssueTime(getLastRequestTime(appContext));
                                // Replaces the checkers for the returned types, so the RB checker
                                // picks up the saved request time and the outdating period from
                                // the stored configuration.
                                createConfigInstances(configurationBundle.getEntries());
                                result = conf;

                            } else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
                                reportError((CommandStatus) input, "Unable to load local configuration");
                            }
                            return result;
                        }
                    })
                    .get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOG.e("Unable to load local configuration", e);
        }
        return result;
    }

    private void createConfigInstances(List<Pair<ConfigurationType, ProfileReference>> entries) {
        for (Pair<ConfigurationType, ProfileReference> pair : entries) {
            if (pair.first == ConfigurationType.RB) {
                // pair.second, its account and the account's features are dereferenced without
                // checks, so an RB entry here must carry a full account.
                configByType.put(ConfigurationType.RB, new ConfigOutdatingChecker.TimeBasedChecker(appContext, dataSupplier, getLastRequestTime(appContext), pair.second.getAccount().getFeatures().getOutDatePeriod()));
            } else {
                configByType.put(pair.first, new ConfigOutdatingChecker.AlwaysOutdatedChecker());
            }
        }
    }

    /**
     * Merges the entries ordered by type priority and applies {@code localParams} on top of them.
     *
     * @param localParams {@code null} when merging the etalon configuration
     */
    public static AppConfigSourceImpl mergeConfigs(List<Pair<ConfigurationType, ProfileReference>> bundleList, @Nullable AppConfigSourceImpl localParams) {
        AppConfigSourceImpl result = new AppConfigSourceImpl();
        // Sorts the caller's list in place by ascending priority; Collections.sort is stable, so
        // equal priorities keep their order. For example, entries with priorities 2, 1, 1 are
        // merged as 1, 1, 2.
        Collections.sort(bundleList, new Comparator<Pair<ConfigurationType, ProfileReference>>() {
            @Override
            public int compare(Pair<ConfigurationType, ProfileReference> lhs, Pair<ConfigurationType, ProfileReference> rhs) {
                if (lhs.first.getPriority() == rhs.first.getPriority()) {
                    return 0;
                }
                return lhs.first.getPriority() < rhs.first.getPriority() ? -1 : 1;
            }
        });
        for (Pair<ConfigurationType, ProfileReference> entry : bundleList) {
            // Entries with a null reference, such as one left by a failed local read, or with no
            // account are skipped.
            if (entry.second != null && entry.second.getAccount() != null) {
                result.mergeFrom(entry.second.getAccount());
            }
        }

        // localParams is merged last, after every entry.
        if (localParams != null) {
            result.mergeFrom(localParams);
        }
        return result;
    }


    private Configuration loadEtalonConfiguration() {
        Configuration result = null;
        try {
            // The etalon request is awaited with no timeout; an interruption or a failed command
            // is logged and reported, and the result stays null.
            result = configFactory.createRequest().createCommand()
                    .execute(arbiter)
                    .map(new ResultTransformer<Object, Configuration>() {

                        @Override
                        public Configuration transform(@NonNull Object input) {
                            Configuration result = null;
                            if (input instanceof ConfigurationBundle) {
                                ConfigurationBundle configurationBundle = (ConfigurationBundle) input;
                                // Stores the etalon-only parameters in the field for later local
                                // and server merges; this happens only when the etalon bundle
                                // actually arrives.
                                mergedParams = mergeConfigs(configurationBundle.getEntries(), null);

                                MailAppConfiguration mailAppConfiguration = new MailAppConfiguration(mergedParams, configurationBundle.getEntries(), PlateFactory.from(appContext));
                                // An issue time of 0 marks a configuration that came from the
                                // assets and not from a request.
                                mailAppConfiguration.setIssueTime(0);
                                result = mailAppConfiguration;

                            } else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
                                reportError((CommandStatus) input, "Unable to load etalon configuration");
                            }
                            return result;
                        }
                    }).get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.e("Unable to load etalon configuration", e);
            new HockeyappAsserter(appContext).report("Unable to load etalon configuration", e, Messages.forApplication(appContext));
        }
        return result;
    }

    /**
     * Reports only when the status carries an Exception as its data; if getData throws
     * IllegalStateException, that is logged instead.
     */
    private void reportError(@NonNull CommandStatus bundle, String message) {
        try {
            Object data = bundle.getData();
            if(data instanceof Exception) {
                new HockeyappAsserter(appContext).report(message, (Exception) data, Messages.forApplication(appContext));
            }
        } catch (IllegalStateException e) {
            LOG.e("Data in result null", e);
        }
    }

    /**
     * Builds the server request from the current state and returns the chain of two transforms;
     * the repository's state is not changed here.
     */
    private CommandResultFuture<CommandStatus<Configuration>> loadFromServer(List<String> downloadedEtags, String mailAppToken) {
        ConfigLoader.NetworkStorageParams requestParams = createRequestParams(downloadedEtags, mailAppToken);
        return configFactory.createRequest(requestParams).createCommand()
                .execute(arbiter)
                .map(new ResultTransformer<Object, Object>() {
                    @Override
                    public Object transform(@NonNull Object input) {
                        // First transform: before the merge below, it completes the bundle with
                        // locally stored entries for each downloadable type the server did not
                        // return.
                        if (input instanceof ConfigurationBundle) {
                            fillMissingLocalConfigs((ConfigurationBundle) input);
                        }
                        return input;
                    }
                })
                .map(new ResultTransformer<Object, CommandStatus<Configuration>>() {
                    @Override
                    public CommandStatus<Configuration> transform(@NonNull Object input) {
                        if (input instanceof ConfigurationBundle) {
                            ConfigurationBundle configurationBundle = (ConfigurationBundle) input;
                            // Applies the etalon parameters after the bundle entries, then stamps
                            // the configuration with the current time as its issue time.
                            AppConfigSourceImpl merged = mergeConfigs(configurationBundle.getEntries(), mergedParams);

                            MailAppConfiguration result = new MailAppConfiguration(merged, configurationBundle.getEntries(), PlateFactory.from(appContext));
                            result.setIssueTime(System.currentTimeMillis());
                            return new CommandStatus.OK<Configuration>(result);

                        } else if (input instanceof CommandStatus.ERROR || input instanceof CommandStatus.CANCELLED) {
                            reportError((CommandStatus) input, "Unable to load configuration from server");
                        }
                        // Errors, cancellations and any other input all end as a bare ERROR with
                        // no data.
                        return new CommandStatus.ERROR<Configuration>();
                    }
                });
    }

    @NonNull
    protected ConfigLoader.NetworkStorageParams createRequestParams(List<String> downloadedEtags, String mailAppToken) {
        // Reads currentConfiguration, so the request reflects the configuration in use when the
        // load starts; configByType is passed as the live map.
        return new ConfigLoader.NetworkStorageParams(configByType, downloadedEtags, mailAppToken, currentConfiguration.getConfigVersion(), currentConfiguration.getConfigChecksum(), currentConfiguration.getConfigProfile());
    }

    /**
     * Each missing type is read separately with a blocking call, and a failed read adds a null
     * reference, which mergeConfigs skips.
     */
    private void fillMissingLocalConfigs(ConfigurationBundle configurationBundle) {
        for (ConfigurationType type : ConfigurationType.values()) {
            if (type.isDownloadable() && !containsType(configurationBundle.getEntries(), type)) {
                ProfileReference loaded = loadLocalConfig(type);
                configurationBundle.addEntry(type, loaded);
            }
        }
    }

    private boolean containsType(List<Pair<ConfigurationType, ProfileReference>> entries, ConfigurationType tofind) {
        for (Pair<ConfigurationType, ProfileReference> entry : entries) {
            if (entry.first == tofind) {
                return true;
            }
        }
        return false;
    }

    private ProfileReference loadLocalConfig(ConfigurationType type) {
        LOG.d("Loading local configuration for " + type);
        try {
            ConfigurationBundle bundle = (ConfigurationBundle) configFactory.createRbRequest()
                    .createCommandForTypes(Collections.singletonList(type))
                    .execute(arbiter)
                    .get();
            // The single-type RB request is expected to return that type as its first entry; a
            // cast failure, an empty list or any other exception gives null.
            return bundle.getEntries().get(0).second;
        } catch (Exception e) {
            LOG.w("Loading local configuration for " + type + " failed", e);
            return null;
        }
    }

    /**
     * Returns the future unchanged.
     */
    private CommandResultFuture<CommandStatus<Configuration>> passThrough(CommandResultFuture<CommandStatus<Configuration>> target) {
        return target;
    }

    /**
     * Attaches a handler that stops the loading trace. On a successful load it writes the
     * configurations through the RB request, and when that write reports true it saves the
     * configuration's issue time as the last request time. Returns the future that observe gives
     * back.
     */
    private CommandResultFuture<CommandStatus<Configuration>> saveAfterLoad(CommandResultFuture<CommandStatus<Configuration>> earlyPhase) {
        final PerformanceMonitor progress = PerformanceMonitor.from(appContext);
        return earlyPhase.observe(Dispatchers.directExecutor(), new StoppingConfigurationCallback(progress) {

            @Override
            void applyConfiguration(final Configuration configuration) {
                configFactory.createRbRequest().createCommand(configuration.getConfigurations())
                        .execute(arbiter)
                        .observe(Dispatchers.directExecutor(), new FailOnErrorObserver<Object>() {
                            @Override
                            public void onDone(Object input) {
                                if (input instanceof Boolean && (Boolean) input) {
                                    // Saving only after a successful write keeps the recorded
                                    // request time in line with what is stored locally; the RB
                                    // checker reads this time on the next local load.
                                    saveLastRequestTime(appContext, configuration.getIssueTime());
                                }
                            }
                        });
            }
        });
    }

    @NonNull
    @Override
    public Configuration getConfiguration() {
        return currentConfiguration;
    }

    private void setConfiguration(Configuration configuration) {
        currentConfiguration = configuration;
    }

    @Override
    public CommandResultFuture<CommandStatus<Configuration>> loadConfiguration() {
        return startLoad().map(new ResultTransformer<CommandStatus<Configuration>, CommandStatus<Configuration>>() {
            @Override
            public CommandStatus<Configuration> transform(CommandStatus<Configuration> commandStatus) {
                if (ApiStatus.statusOK(commandStatus)) {
                    currentConfiguration = commandStatus.getData();
                }
                return commandStatus;
            }
        });
    }

    private CommandResultFuture<CommandStatus<Configuration>> startLoad() {
        PerformanceMonitor progress = PerformanceMonitor.from(appContext);
        // The StoppingConfigurationCallback in saveAfterLoad stops this trace on success, error
        // and cancellation.
        progress.getConfigLoadingTrace().start();
        return saveAfterLoad(
                passThrough(
                        loadFromServer(new ArrayList<>(currentConfiguration.getSegments().values()), currentConfiguration.getBehaviorName())
                )
        );
    }
}
