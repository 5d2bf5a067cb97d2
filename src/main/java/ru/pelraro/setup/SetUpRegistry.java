/*
 * Lists every start-up step of the application. Each factory method builds a new step instance,
 * and createAllSetUps calls each factory once, collecting the results into an insertion-ordered
 * set. Most factories are package-private, so a subclass in this package can swap one step by
 * overriding its factory. The list is built in two parts, with addCoreSetUps inserting its group
 * partway through. The returned set carries no run logic, so whoever iterates it decides how and
 * when the steps run.
 */
package ru.pelraro.setup;

import java.util.LinkedHashSet;
import java.util.Set;

public class SetUpRegistry {

    /**
     * Package-private factory. Overriding it in a subclass within this package replaces the step
     * that createAllSetUps adds.
     */
    SetUpStep createArbiterSetUp() {
        return new ArbiterSetup();
    }

    SetUpStep createCommonUtilsSetUp() {
        return new CommonUtilsSetup();
    }

    SetUpStep createEventAnalyticsSetUp() {
        return new EventAnalyticsSetup();
    }

    SetUpStep createContentCpSetUp() {
        return new ContentCpSetup();
    }

    SetUpStep createAsyncTaskCheckSetUp() {
        return new AsyncTaskCheckSetup();
    }

    SetUpStep createAccountManagerSetUp() {
        return new AccountManagerSetup();
    }

    SetUpStep createLoggingSetUp() {
        return new LoggingSetup();
    }

    SetUpStep createLogicCacheSetUp() {
        return new LogicCacheSetup();
    }

    /**
     * Returns the step that registers HtmlFormatter, and that step is what createAllSetUps adds at
     * this factory's position.
     */
    SetUpStep createSyncCmdSetUp() {
        return new SetUpHtmlFormatter();
    }

    SetUpStep createShrinkSetUp() {
        return new ShrinkSetup();
    }

    SetUpStep createHockeyAppSetUp() {
        return new HockeyAppSetup();
    }

    /**
     * Returns SetUpSyncScheduler, which supplies the JobDispatcher.
     */
    SetUpStep createSetUpSyncScheduler() {
        return new SetUpSyncScheduler();
    }

    SetUpStep createDataManagerSetUp() {
        return new SetUpDataManager();
    }

    SetUpStep createSyncServiceSetUp() {
        return new SyncServiceSetup();
    }

    /**
     * Returns SetUpDistributors, the async step that stores distributor and referrer info.
     */
    SetUpStep createFormatterSetUp() {
        return new SetUpDistributors();
    }

    SetUpStep createSnippetSizeSetUp() {
        return new SetUpSnippetSize();
    }

    SetUpStep createLifecycleSetUp() {
        return new SetUpLifecycle();
    }

    SetUpStep createAppUpgradeSetUp() {
        return new AppUpgradeSetup();
    }

    SetUpStep createPermissionAccessHistorySetUp() {
        return new PermissionAccessHistorySetup();
    }

    SetUpStep createShortcutBadgeSetUp() {
        return new ShortcutBadgeSetup();
    }

    SetUpStep createStrictModeSetUp() {
        return new StrictModeSetup();
    }

    SetUpStep createAppUpdateManagerSetUp() {
        return new AppUpdateManagerSetup();
    }

    SetUpStep createPrefetchSetUp() {
        return new PrefetchSetup();
    }

    SetUpStep createFacebookSdkSetUp() {
        return new SetUpFacebookSdk();
    }

    SetUpStep createCookieSetUp() {
        return new CookieSetup();
    }

    SetUpStep createPushUpdaterSetUp() {
        return new PushUpdaterSetup();
    }

    SetUpStep createConnectionClassSetUp() {
        return new ConnectionClassSetup();
    }

    SetUpStep createUtilStoreSetUp() {
        return new SetUpUtilStore();
    }

    SetUpStep createNetworkStateSetUp() {
        return new NetworkStateSetup();
    }

    SetUpStep createWebViewClientFactorySetUp() {
        return new WebViewClientFactorySetup();
    }

    SetUpStep createContactsSetUp() {
        return new ContactsSetup();
    }

    SetUpStep createPushTransportSetUp() {
        return new PushTransportSetup();
    }

    SetUpStep createShowNotificationSetUp() {
        return new ShowNotificationSetup();
    }

    SetUpStep createLocalPushPollingStrategySetUp() {
        return new LocalPushPollingStrategySetup();
    }

    SetUpStep createSendMailSetUp() {
        return new SendMailSetup();
    }

    SetUpStep createThumbnailSourceInitializerSetUp() {
        return new ThumbnailSourceInitializer();
    }

    SetUpStep createFilePickerSetUp() {
        return new FilePickerSetup();
    }

    SetUpStep createMailboxFirebaseSetUp() {
        return new SetUpMailboxFirebase();
    }

    SetUpStep createContentManagerSetUp() {
        return new SetUpContentManager();
    }

    SetUpStep createContextHelperSetUp() {
        return new SetUpContextHelper();
    }

    SetUpStep createPushTransportUpdateSetUp() {
        return new PushTransportUpdateSetup();
    }

    SetUpStep createAuthSetUp() {
        return new AuthSetup();
    }

    SetUpStep createAnalyticsLoggerSetUp() {
        return new AnalyticsLoggerSetup();
    }

    SetUpStep createConfigSetUp() {
        return new ConfigSetup();
    }

    SetUpStep createDataSyncSetUp() {
        return new DataSyncSetup();
    }

    SetUpStep createConfigChangeCacheSetUp() {
        return new ConfigChangeCacheSetup();
    }

    SetUpStep createCrashlyticsSetUp() {
        return new CrashlyticsSetup();
    }

    SetUpStep createNetworkAnalyticsSchedulerSetUp() {
        return new NetworkAnalyticsScheduler();
    }

    SetUpStep createServiceRegistrationSetUp() {
        return new DefaultServiceRegistration();
    }

    SetUpStep createSoundSetUp() {
        return new SoundSetup();
    }

    SetUpStep createNavigationSetUp() {
        return new NavigationSetup();
    }

    SetUpStep createTutorialManagerSetUp() {
        return new TutorialManagerSetup();
    }

    SetUpStep createCrashHandlerSetUp() {
        return new SetUpCrashHandler();
    }

    SetUpStep createDirectoryRepositorySetUp() {
        return new DirectoryRepositorySetup();
    }

    SetUpStep createSecureFlagUtilsSetUp() {
        return new SetUpSecureFlagUtils();
    }

    SetUpStep createImageLoaderSetUp() {
        return new SetUpImageLoader();
    }

    SetUpStep createNotificationHandlerSetUp() {
        return new NotificationHandlerSetup();
    }

    SetUpStep createSyncJobSetUp() {
        return new SyncJobSetup();
    }

    SetUpStep createRadarLogsSetUp() {
        return new RadarLogsSetup();
    }

    SetUpStep createInstalledPackagesSetUp() {
        return new InstalledPackagesSetup();
    }

    SetUpStep createUtilSetUp() {
        return new UtilSetup();
    }

    SetUpStep createShopfullySdkSetUp() {
        return new ShopfullySdkSetup();
    }

    SetUpStep createSubscriptionSetUp() {
        return new SubscriptionSetup();
    }

    /**
     * Returns SetUpDataStore, the step supplying ContentListenerRegistry. That registry is looked
     * up by SetUpDataManager.
     */
    SetUpStep createHtmlFormatterSetUp() {
        return new SetUpDataStore();
    }

    SetUpStep createSetUpConfig() {
        return new SetUpConfig();
    }

    SetUpStep createConfigLoadObserverSetUp() {
        return new SetUpConfigLoadObserver();
    }

    SetUpStep createPinValidationSetUp() {
        return new PinValidationSetup();
    }

    SetUpStep createStorageAnalyticsSetUp() {
        return new StorageAnalyticsSetup();
    }

    SetUpStep createAnalyticsSetUp() {
        return new AnalyticsSetup();
    }

    /**
     * Returns SetUpReporter, the step supplying a SoundAppReporter as AppReporter.
     */
    SetUpStep createSyncSchedulerSetUp() {
        return new SetUpReporter();
    }

    /**
     * Returns ReporterSetup, a separate step from SetUpReporter; createAllSetUps adds both.
     */
    SetUpStep createReporterSetUp() {
        return new ReporterSetup();
    }

    SetUpStep createMarkdownSetUp() {
        return new MarkdownSetup();
    }

    SetUpStep createHelperRegistrySetUp() {
        return new SetUpHelperRegistry();
    }

    SetUpStep createSyncSetUp() {
        return new SyncSetup();
    }

    SetUpStep createPlatesSetUp() {
        return new PlatesSetup();
    }

    SetUpStep createContentSetUp() {
        return new ContentSetup();
    }

    SetUpStep createConfigRefreshSetUp() {
        return new ConfigRefreshSetup();
    }

    SetUpStep createEventLoggerSetUp() {
        return new SetUpEventLogger();
    }

    SetUpStep createLogicSetUp() {
        return new LogicSetup();
    }

    SetUpStep createClickerTokenSetUp() {
        return new ClickerTokenSetup();
    }

    SetUpStep createUdidSetUp() {
        return new UdidSetup();
    }

    SetUpStep createServiceProviderSetUp() {
        return new ServiceProviderSetup();
    }

    SetUpStep createAppStartAnalyticsSetUp() {
        return new AppStartAnalyticsSetup();
    }

    SetUpStep createAppStartStatisticSetUp() {
        return new AppStartStatisticSetup();
    }

    SetUpStep createNetworkSetUp() {
        return new NetworkSetup();
    }

    SetUpStep createDiskCacheSetUp() {
        return new SetUpDiskCache();
    }

    SetUpStep createAvatarLoaderSetUp() {
        return new AvatarLoaderSetup();
    }

    SetUpStep createShortcutSetUp() {
        return new ShortcutSetup();
    }

    SetUpStep createNotificationAnalyticsSetUp() {
        return new NotificationAnalyticsSetup();
    }

    /**
     * Private factory, like createBonusOfflineSetUp and createEmptySetUp. A subclass cannot
     * replace these three steps by overriding, unlike the package-private factories.
     */
    private SetUpStep createMailLogicSetUp() {
        return new MailLogicSetup();
    }

    private SetUpStep createBonusOfflineSetUp() {
        return new BonusOfflineSetup();
    }

    SetUpStep createServerApiBasicSetUp() {
        return new ServerApiBasicSetup();
    }

    private SetUpStep createEmptySetUp() {
        return new EmptySetup();
    }

    SetUpStep createServerApiSetUp() {
        return new ServerApiSetup();
    }

    SetUpStep createRequestApiSetUp() {
        return new RequestApiSetup();
    }

    SetUpStep createNetworkAnalyticsSetUp() {
        return new NetworkAnalyticsSetup();
    }

    /**
     * Adds six steps at the point where it is called, in the order written. Because the caller
     * passes its own set, these steps land between createCommonUtilsSetUp and createConfigSetUp.
     */
    private void addCoreSetUps(Set<SetUpStep> steps) {
        steps.add(createHelperRegistrySetUp());
        steps.add(createAnalyticsLoggerSetUp());
        steps.add(createEventAnalyticsSetUp());
        steps.add(createAnalyticsSetUp());
        steps.add(createPlatesSetUp());
        steps.add(createContentManagerSetUp());
    }

    /**
     * Steps are added in a fixed order and returned as a Set. A consumer that runs them in
     * iteration order runs them exactly as listed here.
     */
    public Set<SetUpStep> createAllSetUps() {
        // LinkedHashSet keeps insertion order. A step equal to one already present is not added
        // again and keeps its first position.
        Set<SetUpStep> coreSteps = new LinkedHashSet<>();
        coreSteps.add(createNotificationAnalyticsSetUp());
        coreSteps.add(createRequestApiSetUp());
        coreSteps.add(createDirectoryRepositorySetUp());
        coreSteps.add(createLoggingSetUp());
        coreSteps.add(createUdidSetUp());
        coreSteps.add(createServerApiBasicSetUp());
        coreSteps.add(createServerApiSetUp());
        coreSteps.add(createPermissionAccessHistorySetUp());
        coreSteps.add(createFormatterSetUp());
        coreSteps.add(createNetworkStateSetUp());
        // Adds the ContentListenerRegistry step earlier in the set than createDataManagerSetUp,
        // whose data manager locates that registry.
        coreSteps.add(createHtmlFormatterSetUp());
        coreSteps.add(createSetUpConfig());
        coreSteps.add(createNetworkSetUp());
        coreSteps.add(createNetworkAnalyticsSetUp());
        coreSteps.add(createSecureFlagUtilsSetUp());
        coreSteps.add(createConfigLoadObserverSetUp());
        // Placed earlier in the set than createLifecycleSetUp, whose handler locates
        // PinValidationService while it is being built.
        coreSteps.add(createPinValidationSetUp());
        coreSteps.add(createImageLoaderSetUp());
        coreSteps.add(createCookieSetUp());
        coreSteps.add(createArbiterSetUp());
        coreSteps.add(createCommonUtilsSetUp());
        // The six core steps are inserted here, after createCommonUtilsSetUp, rather than at
        // either end of the set.
        addCoreSetUps(coreSteps);
        coreSteps.add(createConfigSetUp());
        coreSteps.add(createMailboxFirebaseSetUp());
        coreSteps.add(createLogicCacheSetUp());
        coreSteps.add(createConfigRefreshSetUp());
        coreSteps.add(createServiceProviderSetUp());
        coreSteps.add(createConfigChangeCacheSetUp());
        coreSteps.add(createCrashlyticsSetUp());
        coreSteps.add(createStrictModeSetUp());
        coreSteps.add(createAppUpdateManagerSetUp());
        coreSteps.add(createDiskCacheSetUp());
        coreSteps.add(createAvatarLoaderSetUp());
        coreSteps.add(createFacebookSdkSetUp());
        coreSteps.add(createContentCpSetUp());
        coreSteps.add(createAuthSetUp());
        coreSteps.add(createAsyncTaskCheckSetUp());
        coreSteps.add(createAccountManagerSetUp());
        coreSteps.add(createPushTransportSetUp());
        coreSteps.add(createShowNotificationSetUp());
        coreSteps.add(createLocalPushPollingStrategySetUp());
        coreSteps.add(createShrinkSetUp());
        coreSteps.add(createHockeyAppSetUp());
        coreSteps.add(createClickerTokenSetUp());
        coreSteps.add(createSetUpSyncScheduler());
        // The data manager step asks the application for its lifecycle handler, and that step
        // comes later, at createLifecycleSetUp.
        coreSteps.add(createDataManagerSetUp());
        coreSteps.add(createShortcutSetUp());
        coreSteps.add(createSnippetSizeSetUp());
        coreSteps.add(createLifecycleSetUp());
        coreSteps.add(createShortcutBadgeSetUp());
        coreSteps.add(createConnectionClassSetUp());
        coreSteps.add(createPrefetchSetUp());
        coreSteps.add(createPushUpdaterSetUp());
        coreSteps.add(createPushTransportUpdateSetUp());
        coreSteps.add(createUtilStoreSetUp());
        coreSteps.add(createWebViewClientFactorySetUp());
        coreSteps.add(createAppUpgradeSetUp());
        coreSteps.add(createSendMailSetUp());
        coreSteps.add(createThumbnailSourceInitializerSetUp());
        coreSteps.add(createFilePickerSetUp());
        coreSteps.add(createContactsSetUp());
        coreSteps.add(createContextHelperSetUp());
        coreSteps.add(createSyncServiceSetUp());
        coreSteps.add(createNetworkAnalyticsSchedulerSetUp());
        coreSteps.add(createServiceRegistrationSetUp());
        coreSteps.add(createSoundSetUp());
        coreSteps.add(createNotificationHandlerSetUp());
        // Adds the HtmlFormatter step, not a sync step, despite the factory name.
        coreSteps.add(createSyncCmdSetUp());
        coreSteps.add(createSyncJobSetUp());
        coreSteps.add(createRadarLogsSetUp());
        coreSteps.add(createInstalledPackagesSetUp());
        coreSteps.add(createNavigationSetUp());
        coreSteps.add(createTutorialManagerSetUp());
        coreSteps.add(createUtilSetUp());
        coreSteps.add(createShopfullySdkSetUp());
        coreSteps.add(createSubscriptionSetUp());
        coreSteps.add(createStorageAnalyticsSetUp());
        // Adds SetUpReporter here, directly before ReporterSetup.
        coreSteps.add(createSyncSchedulerSetUp());
        coreSteps.add(createReporterSetUp());
        coreSteps.add(createMarkdownSetUp());
        coreSteps.add(createSyncSetUp());
        coreSteps.add(createContentSetUp());
        coreSteps.add(createEventLoggerSetUp());
        coreSteps.add(createLogicSetUp());
        coreSteps.add(createAppStartAnalyticsSetUp());
        coreSteps.add(createAppStartStatisticSetUp());
        coreSteps.add(createMailLogicSetUp());
        coreSteps.add(createBonusOfflineSetUp());
        coreSteps.add(createEmptySetUp());
        coreSteps.add(createDataSyncSetUp());
        // Added last. If the steps run in set order, the crash handler step reads the default
        // handler after all other steps and wraps whatever they installed.
        coreSteps.add(createCrashHandlerSetUp());
        return coreSteps;
    }
}
