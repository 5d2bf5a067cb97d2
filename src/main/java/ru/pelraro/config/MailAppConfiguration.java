package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.AccountSettingsAdapter;
import ru.pelraro.config.dto.AdSlotMapper;
import ru.pelraro.config.dto.AdsManagementMapper;
import ru.pelraro.config.dto.AmpConfigMapper;
import ru.pelraro.config.dto.AnalyticEventsFilterMapper;
import ru.pelraro.config.dto.AppUpdateMapper;
import ru.pelraro.config.dto.BarActionsMapper;
import ru.pelraro.config.dto.BonusOfflineSettingsMapper;
import ru.pelraro.config.dto.CategoryChangeBehaviorMapper;
import ru.pelraro.config.dto.CategoryListMapper;
import ru.pelraro.config.dto.ColorPairMapMapper;
import ru.pelraro.config.dto.ColorsMapper;
import ru.pelraro.config.dto.ConfigEntryMapper;
import ru.pelraro.config.dto.ConfigSectionMapper;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ConnectionClassMapper;
import ru.pelraro.config.dto.ContentGroupMapper;
import ru.pelraro.config.dto.DKIMWarningMapper;
import ru.pelraro.config.dto.DeepLinkMapper;
import ru.pelraro.config.dto.DisplayModeConfigMapper;
import ru.pelraro.config.dto.DrawableResEntryMapper;
import ru.pelraro.config.dto.EditModeTutorialMapper;
import ru.pelraro.config.dto.EmojiconListMapper;
import ru.pelraro.config.dto.FilterItemsAdapter;
import ru.pelraro.config.dto.GibddPlateSkinMapper;
import ru.pelraro.config.dto.IconConfigMapper;
import ru.pelraro.config.dto.IntValuesMapper;
import ru.pelraro.config.dto.IntervalMapper;
import ru.pelraro.config.dto.LicenseDateMapper;
import ru.pelraro.config.dto.MailItemCategoryMapper;
import ru.pelraro.config.dto.MassOperationMapper;
import ru.pelraro.config.dto.ScreenItemsAdapter;
import ru.pelraro.config.dto.MuteNotificationPlateFactory;
import ru.pelraro.config.dto.NamesMapper;
import ru.pelraro.config.dto.PackageCheckerMapper;
import ru.pelraro.config.dto.PairFlagsMapper;
import ru.pelraro.config.dto.ParamsMapper;
import ru.pelraro.config.dto.PatternConfigMapper;
import ru.pelraro.config.dto.PatternMapMapper;
import ru.pelraro.config.dto.PatternMapper;
import ru.pelraro.config.dto.PayFromLetterPlateMapper;
import ru.pelraro.config.dto.PlateDtoMapper;
import ru.pelraro.config.dto.PrimaryGroupSource;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.PushMessageMapper;
import ru.pelraro.config.dto.QuickActionsTutorialMapper;
import ru.pelraro.config.dto.QuietHoursMapper;
import ru.pelraro.config.dto.ReferenceMapper;
import ru.pelraro.config.dto.ReminderConfigMapper;
import ru.pelraro.config.dto.ReplacementRuleMapper;
import ru.pelraro.config.dto.ScheduledSendMapper;
import ru.pelraro.config.dto.ScreenColorsAdapter;
import ru.pelraro.config.dto.FilterNoUnreadItemsAdapter;
import ru.pelraro.config.dto.SecondaryGroupSource;
import ru.pelraro.config.dto.ScreenNoUnreadItemsAdapter;
import ru.pelraro.config.dto.SmartRepliesMapper;
import ru.pelraro.config.dto.SoundKeysMapper;
import ru.pelraro.config.dto.StringResEntryMapper;
import ru.pelraro.config.dto.ThemeColorsAdapter;
import ru.pelraro.config.dto.ThreadMetaMapper;
import ru.pelraro.config.dto.ThreadViewActionModeMapper;
import ru.pelraro.config.dto.TwoStepAuthMapper;
import ru.pelraro.config.dto.UpperCaseMapper;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.TimeUtils;

/**
 * Read-only snapshot of the app configuration, built in one pass from a MailAppConfigSource. Every
 * field except issueTime is set in the constructor and has no setter, so a new instance is needed
 * to pick up a changed source. equals and hashCode cover most fields but not all, so two instances
 * can be equal while their unlisted getters differ.
 */
public class MailAppConfiguration implements Configuration {

    /**
     * The only field with a setter. It takes part in equals and hashCode, so changing it after the
     * instance is put in a hash-based collection stops that collection from finding it.
     */
    private long issueTime = 0L;
    private String jsonRepresentation = null;
    private final ru.pelraro.mailapp.AppConfigSource mailApp;
    private List<Pair<ConfigurationType, ProfileReference>> configurations;
    private Configuration.AdsManagement adsManagement;
    private Collection<DrawableResEntry> drawableResources;
    private Collection<StringResEntry> stringResources;
    private List<MailItemTransactionCategory> transactionCategoriesForSearch;
    private Map<String, Pattern> trustedUrls;
    private boolean trustedUrlsLoadingViewEnabled;
    private Map<String, String> configMap;
    private Configuration.UpdateSettings schedule;
    private Set<Configuration.SoundKey> soundKeys;
    private ru.pelraro.util.connection_class.ConnectionClassConfig bandwidthConstants;
    private List<github.ankushsachdeva.emojicon.v> stickers;
    private List<Configuration.LowerCaseKey> notificationSettingsManufacturers;
    private Configuration.DKIMWarning dkimWarning;
    private Collection<String> newApiConfig;
    private Set<String> enabledAssertions;
    private Collection<Plate> plates;
    private int localPushedFetchPeriodSeconds;
    private List<ru.pelraro.logic.content.Distributor> distributors;
    private Configuration.ServerConfig settings;
    private Configuration.TwoStepAuth twoStepAuth;
    private boolean unsubscribeEnabled;
    private boolean counterBadgeEnabled;
    private boolean checkFacebookInstalled;
    private boolean addContactFooterEnabled;
    private boolean libverifyEnabled;
    private boolean crashlyticsEnabledFlag;
    private boolean crashlyticsEnabled;
    private boolean searchHistoryEnabled;
    private String behaviorName;
    private int connectionSamplingPeriodSeconds;
    private boolean logsInCrashReportEnabled;
    private boolean msgBodyAdBlockEnabled;
    private boolean userDataRefreshEnabled;
    private boolean shrinkEnabled;
    private String minSupportedSbrowserVersion;
    private boolean cloudUploadEnabled;
    private boolean moneyTransferEnabled;
    private boolean realSelectAllEnabled;
    private boolean mailboxSyncEnabled;
    private int drawerScrollAngle;
    private boolean firebasePerformanceEnabled;
    private int outDatePeriod;
    private boolean personalDataProcessingDenialVisible;
    private Configuration.AmpConfig ampConfig;
    private boolean webviewMixedSourcesEnabled;
    private List<String> adsSubscriptions;
    private String defaultDkimMoreUrl;
    private boolean backendQuoteEnabled;
    private int serverQuotationTrashold;
    private boolean smartReplyEnabled;
    private boolean smartlockEnabled;
    private boolean amEnabledFlag;
    private boolean amEnabled;
    private boolean quotaFlag;
    private String codeAuthUrl;
    private boolean lightModeEnabled;
    private List<String> accountManagerDomains;
    private List<String> accountTypesForSuggests;
    private String providersInfo;
    private boolean usingJsCalculatedHeight;
    private boolean submitFormEnabled;
    private boolean metaThreadsEnabled;
    private boolean allowedRegistrationWithoutPhone;
    private String helpUrl;
    private boolean contactsSyncEnabled;
    private boolean metaThreadsSettingsEnabled;
    private boolean metaThreadsEnabledFlag;
    private LongSparseArray<Configuration.IntPair> metaThreadColors;
    private MetaThreadStatusMatcher metaThreadMatcher;
    private List<Long> metaThreadsFolderIds;
    private boolean metaThreadsNewCounterEnabled;
    private boolean metaThreadsBoldDomainsEnabled;
    private boolean mailCloudEnabled;
    private boolean resourcesOverridden;
    private boolean webViewUseMixedSources;
    private Configuration.EditModeTutorial editModeTutorialConfig;
    private boolean editModeEnabledFlag;
    private boolean metaThreadsFlag;
    private boolean mailsSearchEnabled;
    private Configuration.MassOperationConfig editModeOperation;
    private Configuration.MassOperationConfig editModeSecondaryOperation;
    private Configuration.EditableCounts editableCounts;
    private List<Long> metaThreadIds;
    private Configuration.ToggleFlags toggleFlags;
    private List<String> newLoginSuppressedOauthList;
    private List<String> existingLoginSuppressedOauthList;
    private List<String> suppressedOauthList;
    /**
     * Null when the date from the issue info cannot be turned into a Date, so every reader must
     * handle null.
     */
    @Nullable
    private Date issueDate;
    private String issueTitle;
    private String issueText;
    private String issueUrl;
    private long issueTimeLong;
    private boolean removeAfterSpamEnabled;
    private boolean removeAfterSpamGrantedByDefault;
    private boolean removeAfterSpamNewslettersOnly;
    private String configVersion;
    private String configProfile;
    private String configChecksum;
    private boolean tabsEnabled;
    private String cleanMasterUrl;
    private String restoreAccessUrl;
    private boolean bannerEnabled;
    private List<PayFromLetterPlate> payFromLetterPlates;
    private Configuration.GibddPlateSkin gibddPlateSkin;
    private boolean safetyVerificationEnabled;
    private boolean recaptchaEnabled;
    private boolean removeDialogShownInMailView;
    private Pattern existingLoginSuppressedOauthPattern;
    private Pattern newLoginSuppressedOauthPattern;
    private List<PushConfiguration> pushConfigurations;
    private Configuration.ActionModeConfig actionModeConfig;
    private Configuration.CategoryChangeBehavior categoryChangeBehavior;
    private boolean movePushSupported;
    private boolean amEnabledSettings;
    private Configuration.MutableIntegers metaThreadsConfig;
    private Pattern newLoginOauthPattern;
    private boolean metaThreadsOauthEnabled;
    private boolean metaThreadsTutorialEnabled;
    private List<Configuration.SmartTagConfig> smartTagConfigs;
    private Configuration.LinkConfig linkConfig;
    private List<Pattern> sendHttpRequestPatterns;
    private boolean selectModeEnabled;
    private Configuration.MassOperationConfig selectModeOperation;
    private Configuration.MassOperationConfig selectModeSecondaryOperation;
    private Configuration.MutableIntegers selectModeColors;
    private boolean sendHttpRequestEnabled;
    private boolean requestPhonePermissions;
    private boolean bannerFlag;
    private Configuration.NotificationSmartReplies notificationSmartReplies;
    private boolean swipeModeEnabled;
    private Configuration.MassOperationConfig swipeModeOperation;
    private Configuration.MassOperationConfig swipeModeSecondaryOperation;
    private Configuration.MutableIntegers swipeModeColors;
    private Configuration.QuickActionsTutorial quickActionsTutorial;
    private Configuration.ThreadViewActionMode threadViewActionMode;
    private Map<BarPlace, Configuration.ActionMenuConfig> barPlateMap;
    private boolean plateScheduleEnabled;
    private int glideCacheSizeKb;
    private boolean metaThreadsLookupEnabled;
    private int shrinkAttachmentsLimitSizeMb;
    private int prefetchAttachmentsLimitSizeMb;
    private int shrinkSoftModePeriodInDays;
    private ru.pelraro.logic.plates.PlateSchedule plateSchedule;
    private boolean smartRepliesTutorialEnabled;
    /**
     * Final, so the thread list config is fixed once the constructor has run.
     */
    private final Configuration.ThreadListConfig threadListConfig;
    private boolean libverifyPushesPassEnabled;
    private List<Configuration.PackageCheckerItem> packageCheckerItems;
    private String agreementUrl;
    private Configuration.DisplayModeConfig displayModeConfig;
    private boolean mailCloudSectionEnabled;
    private long cloudSpaceSyncPeriodInSeconds;
    private Configuration.SyncConfig syncConfig;
    private Configuration.CommonFlags bonusOfflineSettings;
    private ConfigOptions configOptions;
    private Configuration.TransactionCategoryMap transactionCategoryMap;
    private List<Configuration.RuleConfig> linksReplacementRules;
    private List<Configuration.PatternConfig> mailAppDeepLinks;
    private Configuration.AppUpdateConfig appUpdateConfig;
    private WebViewEventsConfig webViewEventsConfig;
    private Configuration.IconConfig welcomeLoginScreen;
    private boolean okHttpNetworkServiceEnabled;
    private List<String> stringsList;
    private boolean crashlyticsConfigFlag;
    private long localPushedFetchPeriodSecondsLong;
    private boolean cloudSpaceSyncEnabled;

    /**
     * Reads the source config once and stores it in typed fields. Each mapper is created fresh for
     * its own field and holds no state between calls. The config-derived fields are filled here.
     * Fields the constructor does not assign keep the Java defaults: issueTime is 0 and
     * jsonRepresentation is null. Many getters, and equals and hashCode, dereference fields
     * without a null check. The sub-objects read here (auth config, meta threads, edit mode,
     * select mode, swipe mode, plate schedule, issue info, resources) must therefore be present in
     * the source, or construction fails with a NullPointerException.
     */
    public MailAppConfiguration(ru.pelraro.mailapp.AppConfigSource mailApp, List<Pair<ConfigurationType, ProfileReference>> configurations, ConfigProvider configProvider) {
        this.mailApp = mailApp;
        this.configurations = configurations;
        // The config object is fetched once and reused by almost every line below, so all fields
        // come from the same snapshot.
        ru.pelraro.mailapp.AppConfigSource.FeatureFlags config = mailApp.getFeatures();
        adsManagement = new AdsManagementMapper().toAdsManagement(config);
        drawableResources = new DrawableResEntryMapper().toDrawableResEntries(config.getResources().getDrawables());
        stringResources = new StringResEntryMapper().toStringResEntries(config.getResources().getStrings());
        transactionCategoriesForSearch = new CategoryListMapper().mapCategories(config.getTransactionCategoriesForSearch());
        trustedUrls = new PatternMapMapper().compilePatterns(config.getTrustedUrls());
        trustedUrlsLoadingViewEnabled = config.isTrustedUrlsLoadingViewEnabled();
        configMap = mailApp.getExtraParams();
        schedule = new ScheduledSendMapper().toScheduledSend(config.getSchedule());
        soundKeys = new SoundKeysMapper().toSoundKeys(config.getSoundKeys());
        bandwidthConstants = new ConnectionClassMapper().toConnectionClass(config);
        stickers = new EmojiconListMapper().toEmojicons(config.getStickers());
        notificationSettingsManufacturers = new NamesMapper().toNames(config.getNotificationSettingsManufacturers());
        dkimWarning = new DKIMWarningMapper().toDkimWarning(config.getDkimWarning());
        newApiConfig = new UpperCaseMapper().toUpperCase(config.getNewApiConfig());
        // Copied into a new HashSet. Duplicate names collapse to one entry, and later changes to
        // the source collection are not seen here.
        enabledAssertions = new HashSet<>(config.getEnabledAssertions());
        // Plates and smart-tag slots take configProvider, so these two mappings depend on the
        // context passed in. The other mappers need only the config.
        plates = new PlateDtoMapper(configProvider).createPlates(config.getPlates());
        localPushedFetchPeriodSeconds = new IntervalMapper().toSeconds(config.getLocalPushedFetchPeriod());
        distributors = new ContentGroupMapper().toContentGroups(config.getDistributors());
        settings = new ConfigSectionMapper().toSettings(config.getSectionSettings());
        twoStepAuth = new TwoStepAuthMapper().map(config.getAuthConfig().getTwoStepAuth());
        unsubscribeEnabled = config.isUnsubscribeEnabled();
        counterBadgeEnabled = config.isCounterBadgeEnabled();
        checkFacebookInstalled = config.isCheckFacebookInstalled();
        addContactFooterEnabled = config.isAddContactFooterEnabled();
        libverifyEnabled = config.isLibverifyEnabled();
        // Two similarly named crashlytics values come from different places. This one is read from
        // the auth config, and crashlyticsEnabled on the next line is read from the top-level
        // config. isCrashlyticsEnabledFlag returns this one.
        crashlyticsEnabledFlag = config.getAuthConfig().isCrashlyticsEnabled();
        crashlyticsEnabled = config.isCrashlyticsEnabled();
        searchHistoryEnabled = config.isSearchHistoryEnabled();
        behaviorName = config.getBehaviorName();
        connectionSamplingPeriodSeconds = config.getConnectionSamplingPeriodSeconds();
        logsInCrashReportEnabled = config.isLogsInCrashReportEnabled();
        msgBodyAdBlockEnabled = config.isMsgBodyAdBlockEnabled();
        userDataRefreshEnabled = config.isUserDataRefreshEnabled();
        shrinkEnabled = config.isShrinkEnabled();
        minSupportedSbrowserVersion = config.getMinSupportedSbrowserVersion();
        cloudUploadEnabled = config.isCloudUploadEnabled();
        moneyTransferEnabled = config.isMoneyTransferEnabled();
        realSelectAllEnabled = config.isRealSelectAllEnabled();
        mailboxSyncEnabled = config.isMailboxSyncEnabled();
        drawerScrollAngle = config.getDrawerScrollAngle();
        firebasePerformanceEnabled = config.isFirebasePerformanceEnabled();
        outDatePeriod = config.getOutDatePeriod();
        personalDataProcessingDenialVisible = config.isPersonalDataProcessingDenialVisible();
        ampConfig = new AmpConfigMapper().toAmpConfig(config.getAmpConfig());
        webviewMixedSourcesEnabled = config.isWebviewMixedSourcesEnabled();
        adsSubscriptions = config.getAdsSubscriptions();
        defaultDkimMoreUrl = config.getDefaultDkimMoreUrl();
        backendQuoteEnabled = config.isBackendQuoteEnabled();
        serverQuotationTrashold = config.getServerQuotationTrashold();
        smartReplyEnabled = config.isSmartReplyEnabled();
        smartlockEnabled = config.getAuthConfig().getSmartlock().isEnabled();
        // amEnabledFlag comes from the account manager section, and amEnabled from the auth config
        // itself. isAmEnabledFlag and isAmEnabled return them separately.
        amEnabledFlag = config.getAuthConfig().getAccountManager().isEnabled();
        amEnabled = config.getAuthConfig().isAmEnabled();
        quotaFlag = config.getAuthConfig().getTwoStepAuth().isQuotaEnabled();
        codeAuthUrl = config.getAuthConfig().getCodeAuthUrl();
        lightModeEnabled = config.isLightModeEnabled();
        accountManagerDomains = config.getAuthConfig().getAccountManager().getDomains();
        accountTypesForSuggests = config.getAuthConfig().getAccountManager().getAccountTypesForSuggests();
        providersInfo = config.getProvidersInfo();
        usingJsCalculatedHeight = config.isUsingJsCalculatedHeight();
        submitFormEnabled = config.isSubmitFormEnabled();
        metaThreadsEnabled = config.isMetaThreadsEnabled();
        allowedRegistrationWithoutPhone = config.isAllowedRegistrationWithoutPhone();
        helpUrl = config.getHelpUrl();
        contactsSyncEnabled = config.isContactsSyncEnabled();
        metaThreadsSettingsEnabled = config.isMetaThreadsSettingsEnabled();
        metaThreadsEnabledFlag = config.isMetaThreadsEnabledFlag();
        // Colors, the status matcher, folder ids and the meta-thread toggles below all come from
        // the same getMetaThreads() section.
        metaThreadColors = new ColorPairMapMapper().toColorPairMap(config.getMetaThreads());
        metaThreadMatcher = new ThreadMetaMapper().toMetaThread(config.getMetaThreads());
        metaThreadsFolderIds = config.getMetaThreads().getFolderIds();
        metaThreadsNewCounterEnabled = config.getMetaThreads().isNewCounterEnabled();
        metaThreadsBoldDomainsEnabled = config.getMetaThreads().isBoldDomainsEnabled();
        mailCloudEnabled = config.getMetaThreads().isMailCloudEnabled();
        resourcesOverridden = config.getResources().isOverridden();
        webViewUseMixedSources = config.isWebViewUseMixedSources();
        editModeTutorialConfig = new EditModeTutorialMapper().toEditModeTutorial(config.getEditModeTutorial());
        editModeEnabledFlag = config.getEditMode().isEnabled();
        metaThreadsFlag = config.isMetaThreadsFlag();
        mailsSearchEnabled = mailApp.getFeatures().isMailsSearchEnabled();
        // The edit, select and swipe modes each produce a primary and a secondary operation. The
        // same mapper is used for both; only the wrapping source type picks which half of the mode
        // config is read.
        editModeOperation = new MassOperationMapper().toMassOperationConfig(new ScreenItemsAdapter(config.getEditMode()));
        editModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new ScreenNoUnreadItemsAdapter(config.getEditMode()));
        editableCounts = new IntValuesMapper().wrapIntValues(config.getEditableCounts());
        // unmodifiableList gives a read-only view, not a copy. Callers cannot change it, but
        // changes made to the source list through its own reference still show through. The same
        // applies to the three suppressed-OAuth lists below.
        metaThreadIds = Collections.unmodifiableList(config.getEditMode().getIds());
        toggleFlags = new PairFlagsMapper().toPairFlags(config.getToggleFlags());
        newLoginSuppressedOauthList = Collections.unmodifiableList(config.getNewLoginSuppressedOauthList());
        existingLoginSuppressedOauthList = Collections.unmodifiableList(config.getExistingLoginSuppressedOauthList());
        suppressedOauthList = Collections.unmodifiableList(config.getSuppressedOauthList());
        issueDate = new LicenseDateMapper().parseLicenseDate(config.getIssueInfo().getDate());
        issueTitle = config.getIssueInfo().getTitle();
        issueText = config.getIssueInfo().getText();
        issueUrl = config.getIssueInfo().getUrl();
        issueTimeLong = config.getIssueTimeLong();
        removeAfterSpamEnabled = config.isRemoveAfterSpamEnabled();
        removeAfterSpamGrantedByDefault = config.isRemoveAfterSpamGrantedByDefault();
        removeAfterSpamNewslettersOnly = config.isRemoveAfterSpamNewslettersOnly();
        configVersion = mailApp.getStartPage();
        configProfile = mailApp.getAccountName();
        configChecksum = mailApp.getHomeUrl();
        tabsEnabled = config.isTabsEnabled();
        cleanMasterUrl = config.getCleanMasterUrl();
        restoreAccessUrl = config.getRestoreAccessUrl();
        bannerEnabled = config.isBannerEnabled();
        payFromLetterPlates = new PayFromLetterPlateMapper().toPayFromLetterPlates(config.getPayFromLetterPlates());
        gibddPlateSkin = new GibddPlateSkinMapper().toGibddPlateSkin(config.getGibddPlateSkin());
        safetyVerificationEnabled = config.isSafetyVerificationEnabled();
        recaptchaEnabled = config.isRecaptchaEnabled();
        removeDialogShownInMailView = config.isRemoveDialogShownInMailView();
        // Compiled once here so callers can reuse the Pattern objects. equals compares these two
        // by their source text.
        existingLoginSuppressedOauthPattern = new PatternMapper().compile(config.getAuthConfig().getExistingLoginSuppressedOauth());
        newLoginSuppressedOauthPattern = new PatternMapper().compile(config.getAuthConfig().getNewLoginSuppressedOauth());
        pushConfigurations = new PushMessageMapper().mapPushMessages(config.getPushConfigurations());
        actionModeConfig = new ReferenceMapper().toProductConfig(config.getActionModeConfig());
        categoryChangeBehavior = new CategoryChangeBehaviorMapper().toCategoryChangeBehavior(config.getCategoryChangeBehavior());
        movePushSupported = config.isMovePushSupported();
        amEnabledSettings = config.getAuthConfig().isAmEnabledInSettings();
        // The meta-thread color config is mapped from the edit-mode section through
        // ScreenColorsAdapter. The select and swipe colors below use their own mode sections.
        metaThreadsConfig = new ColorsMapper().mapColors(new ScreenColorsAdapter(config.getEditMode()));
        newLoginOauthPattern = new PatternMapper().compile(config.getNewLoginOauthPattern());
        metaThreadsOauthEnabled = config.isMetaThreadsOauthEnabled();
        metaThreadsTutorialEnabled = config.isMetaThreadsTutorialEnabled();
        smartTagConfigs = new AdSlotMapper(configProvider).toAdSlots(config.getSmartTagConfigs());
        linkConfig = new ConfigEntryMapper().toConfigEntry(config.getLinkConfig());
        sendHttpRequestPatterns = new AnalyticEventsFilterMapper().parsePatterns(config);
        selectModeEnabled = config.getSelectMode().isEnabled();
        selectModeOperation = new MassOperationMapper().toMassOperationConfig(new PrimaryGroupSource(config.getSelectMode()));
        selectModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new SecondaryGroupSource(config.getSelectMode()));
        selectModeColors = new ColorsMapper().mapColors(new AccountSettingsAdapter(config.getSelectMode()));
        sendHttpRequestEnabled = config.isSendHttpRequestEnabled();
        requestPhonePermissions = config.isRequestPhonePermissions();
        bannerFlag = config.isBannerFlag();
        notificationSmartReplies = new SmartRepliesMapper().toSmartReplies(config.getNotificationSmartReplies());
        swipeModeEnabled = config.getSwipeMode().isEnabled();
        swipeModeOperation = new MassOperationMapper().toMassOperationConfig(new FilterItemsAdapter(config.getSwipeMode()));
        swipeModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new FilterNoUnreadItemsAdapter(config.getSwipeMode()));
        swipeModeColors = new ColorsMapper().mapColors(new ThemeColorsAdapter(config.getSwipeMode()));
        quickActionsTutorial = new QuickActionsTutorialMapper().toQuickActionsTutorial(config.getQuickActionsTutorial());
        threadViewActionMode = new ThreadViewActionModeMapper().toThreadViewActionMode(config.getThreadViewActionMode());
        barPlateMap = new BarActionsMapper().mapBarActions(config.getBarActions());
        plateScheduleEnabled = config.isPlateScheduleEnabled();
        glideCacheSizeKb = config.getGlideCacheSizeKb();
        metaThreadsLookupEnabled = config.getMetaThreads().isLookupEnabled();
        shrinkAttachmentsLimitSizeMb = config.getShrinkAttachmentsLimitSizeMb();
        prefetchAttachmentsLimitSizeMb = config.getPrefetchAttachmentsLimitSizeMb();
        shrinkSoftModePeriodInDays = config.getShrinkSoftModePeriodInDays();
        // The clock is passed to the factory so schedule creation can read the current time.
        plateSchedule = new MuteNotificationPlateFactory(configProvider, new TimeUtils.Clock()).createPlates(config.getPlateSchedule());
        // Read from the plate-schedule section, so this value changes together with that section's
        // enabled flag.
        smartRepliesTutorialEnabled = config.getPlateSchedule().isEnabled();
        threadListConfig = new ReminderConfigMapper().map(config.getThreadListConfig());
        libverifyPushesPassEnabled = config.isLibverifyPushesPassEnabled();
        packageCheckerItems = new PackageCheckerMapper().toPackageCheckerItems(config.getPackageCheckerItems());
        agreementUrl = config.getAgreementUrl();
        displayModeConfig = new DisplayModeConfigMapper().map(config.getDisplayModeConfig());
        mailCloudSectionEnabled = config.isMailCloudSectionEnabled();
        // The source value is narrowed with intValue() before it is stored in the long field, so
        // only the int part of the source value is kept.
        cloudSpaceSyncPeriodInSeconds = config.getCloudSpaceSyncPeriodInSeconds().intValue();
        syncConfig = new QuietHoursMapper().toQuietHours(config.getSyncConfig());
        bonusOfflineSettings = new BonusOfflineSettingsMapper().toBonusOfflineSettings(config.getBonusOfflineSettings());
        configOptions = new ParamsMapper().toConfigParams(config.getConfigParams());
        transactionCategoryMap = new MailItemCategoryMapper().mapCategories(config.getTransactionCategoryMap());
        linksReplacementRules = new ReplacementRuleMapper().toReplacementRules(config.getLinksReplacementRules());
        mailAppDeepLinks = new DeepLinkMapper().toDeepLinks(config.getMailAppDeepLinks());
        appUpdateConfig = new AppUpdateMapper().toAppUpdateConfig(config.getAppUpdateInfo());
        webViewEventsConfig = new PatternConfigMapper().toPatternConfig(config.getWebViewEventsConfig());
        welcomeLoginScreen = new IconConfigMapper().toIconConfig(config.getWelcomeLoginScreen());
        okHttpNetworkServiceEnabled = config.isOkHttpNetworkServiceEnabled();
        stringsList = config.getStringsList();
        // Always false for this class; the source config is not consulted.
        crashlyticsConfigFlag = false;
        localPushedFetchPeriodSecondsLong = config.getLocalPushedFetchPeriodSecondsLong();
        cloudSpaceSyncEnabled = config.isCloudSpaceSyncEnabled();
    }

    /**
     * Builds a configuration from the default config source with an empty, mutable list of
     * configurations. The list is stored as given, so items added through getConfigurations()
     * later are visible in this instance.
     */
    public static MailAppConfiguration createDefault(ConfigProvider configProvider) {
        return new MailAppConfiguration(new ru.pelraro.mailapp.AppConfig2(), new ArrayList<>(), configProvider);
    }

    @Override
    public long getLocalPushedFetchPeriodSecondsLong() {
        return localPushedFetchPeriodSecondsLong;
    }

    @Override
    public boolean isCloudSpaceSyncEnabled() {
        return cloudSpaceSyncEnabled;
    }

    @Override
    public ConfigOptions getAgreementConfig() {
        return configOptions;
    }

    @Override
    public boolean isMetaThreadsSupported() {
        return metaThreadsLookupEnabled;
    }

    @Override
    public Configuration.MutableIntegers getSpecialFolderMassOperationIntegers() {
        return metaThreadsConfig;
    }

    @Override
    public Configuration.CategoryChangeBehavior getCategoryChangeBehavior() {
        return categoryChangeBehavior;
    }

    @Override
    public boolean isAmEnabled() {
        return amEnabled;
    }

    @Override
    public boolean isMovePushSupported() {
        return movePushSupported;
    }

    @Override
    public Pattern getNewLoginOauthPattern() {
        return newLoginOauthPattern;
    }

    @Override
    public Configuration.LinkConfig getLinkConfig() {
        return linkConfig;
    }

    @Override
    public boolean isSelectModeEnabled() {
        return selectModeEnabled;
    }

    @Override
    public Configuration.MassOperationConfig getFolderMassOperations() {
        return selectModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getFolderSecureMassOperations() {
        return selectModeSecondaryOperation;
    }

    @Override
    public Configuration.MutableIntegers getFolderMassOperationIntegers() {
        return selectModeColors;
    }

    @Override
    public boolean isSendHttpRequestEnabled() {
        return sendHttpRequestEnabled;
    }

    @Override
    public boolean isSwipeModeEnabled() {
        return swipeModeEnabled;
    }

    @Override
    public boolean isAmEnabledInSettings() {
        return amEnabledSettings;
    }

    @Override
    public Configuration.MassOperationConfig getDefaultMassOperations() {
        return swipeModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getDefaultSecureMassOperations() {
        return swipeModeSecondaryOperation;
    }

    @Override
    public Configuration.MutableIntegers getDefaultMassOperationIntegers() {
        return swipeModeColors;
    }

    @Override
    public Map<String, String> getSegments() {
        return configMap;
    }

    @Override
    public boolean isOAuthEnabled() {
        return metaThreadsOauthEnabled;
    }

    @Override
    public boolean isBannerFlag() {
        return bannerFlag;
    }

    @Override
    public ru.pelraro.mailapp.AppConfigSource getMailApp() {
        return mailApp;
    }

    @Override
    public Configuration.NotificationSmartReplies getNotificationSmartReplies() {
        return notificationSmartReplies;
    }

    @Override
    public Configuration.TwoStepAuth getTwoStepAuth() {
        return twoStepAuth;
    }

    @Override
    public List<Pair<ConfigurationType, ProfileReference>> getConfigurations() {
        return configurations;
    }

    @Override
    public List<PushConfiguration> getPushConfigurations() {
        return pushConfigurations;
    }

    @Override
    public String getConfigChecksum() {
        return configChecksum;
    }

    @Override
    public String getConfigProfile() {
        return configProfile;
    }

    @Override
    public String getConfigVersion() {
        return configVersion;
    }

    @Override
    public boolean isSmartlockEnabled() {
        return smartlockEnabled;
    }

    @Override
    public boolean isAmEnabledFlag() {
        return amEnabledFlag;
    }

    @Override
    public boolean isLightModeEnabled() {
        return lightModeEnabled;
    }

    @Override
    public List<String> getAccountManagerDomains() {
        return accountManagerDomains;
    }

    @Override
    public List<String> getAccountTypesForSuggests() {
        return accountTypesForSuggests;
    }

    @Override
    public int getLocalPushedFetchPeriodSeconds() {
        return localPushedFetchPeriodSeconds;
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return unsubscribeEnabled;
    }

    @Override
    public boolean isCounterBadgeEnabled() {
        return counterBadgeEnabled;
    }

    @Override
    public boolean isCheckFacebookInstalled() {
        return checkFacebookInstalled;
    }

    @Override
    public boolean isCrashlyticsEnabledFlag() {
        return crashlyticsEnabledFlag;
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return crashlyticsEnabled;
    }

    @Override
    public boolean isAddContactFooterEnabled() {
        return addContactFooterEnabled;
    }

    @Override
    public boolean isWebViewUseMixedSources() {
        return webViewUseMixedSources;
    }

    @Override
    @NonNull
    public List<Configuration.RuleConfig> getLinksReplacementRules() {
        return linksReplacementRules;
    }

    @Override
    @NonNull
    public List<Configuration.PatternConfig> getMailAppDeepLinks() {
        return mailAppDeepLinks;
    }

    @Override
    public Collection<Plate> getPlates() {
        return plates;
    }

    @Override
    public Collection<StringResEntry> getStrings() {
        return stringResources;
    }

    @Override
    public Collection<DrawableResEntry> getDrawables() {
        return drawableResources;
    }

    @Override
    public boolean isLibverifyEnabled() {
        return libverifyEnabled;
    }

    @Override
    public Configuration.AdsManagement getAdsManagement() {
        return adsManagement;
    }

    @Override
    public String getBehaviorName() {
        return behaviorName;
    }

    @Override
    public boolean isSearchHistoryEnabled() {
        return searchHistoryEnabled;
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return connectionSamplingPeriodSeconds;
    }

    @Override
    public ru.pelraro.util.connection_class.ConnectionClassConfig getBandwidthConstants() {
        return bandwidthConstants;
    }

    @Override
    public boolean isLogsInCrashReportEnabled() {
        return logsInCrashReportEnabled;
    }

    @Override
    public boolean isMsgBodyAdBlockEnabled() {
        return msgBodyAdBlockEnabled;
    }

    @Override
    public boolean isUserDataRefreshEnabled() {
        return userDataRefreshEnabled;
    }

    @Override
    public boolean isShrinkEnabled() {
        return shrinkEnabled;
    }

    @Override
    public Configuration.UpdateSettings getSchedule() {
        return schedule;
    }

    @Override
    public String getMinSupportedSbrowserVersion() {
        return minSupportedSbrowserVersion;
    }

    @Override
    public boolean isCloudUploadEnabled() {
        return cloudUploadEnabled;
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        return moneyTransferEnabled;
    }

    @Override
    public boolean isRealSelectAllEnabled() {
        return realSelectAllEnabled;
    }

    @Override
    public boolean isMailboxSyncEnabled() {
        return mailboxSyncEnabled;
    }

    @Override
    public Collection<Configuration.SoundKey> getSoundKeys() {
        return soundKeys;
    }

    /**
     * soundKeys must not be null here; it is set once in the constructor from the mapper.
     */
    @Override
    public boolean hasSoundKeys() {
        return !soundKeys.isEmpty();
    }

    @Override
    public int getDrawerScrollAngle() {
        return drawerScrollAngle;
    }

    @Override
    public boolean isFirebasePerformanceEnabled() {
        return firebasePerformanceEnabled;
    }

    @Override
    public Configuration.ToggleFlags getToggleFlags() {
        return toggleFlags;
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisible() {
        return personalDataProcessingDenialVisible;
    }

    @Override
    public long getIssueTime() {
        return issueTime;
    }

    @Override
    public Configuration.AmpConfig getAmpConfig() {
        return ampConfig;
    }

    @Override
    public boolean isWebviewMixedSourcesEnabled() {
        return webviewMixedSourcesEnabled;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    @Override
    @NonNull
    public Collection<String> getNewApiConfig() {
        return newApiConfig;
    }

    @Override
    public List<MailItemTransactionCategory> getTransactionCategories() {
        return transactionCategoriesForSearch;
    }

    @Override
    public Set<String> getEnabledAssertions() {
        return enabledAssertions;
    }

    @Override
    public List<Configuration.LowerCaseKey> getSystemNotificationsInappropriateManufacturers() {
        return notificationSettingsManufacturers;
    }

    @Override
    public Map<String, Pattern> getTrustedUrlsMapView() {
        return trustedUrls;
    }

    @Override
    public boolean isTrustedUrlsLoadingViewEnabled() {
        return trustedUrlsLoadingViewEnabled;
    }

    @Override
    public List<github.ankushsachdeva.emojicon.v> getStickers() {
        return stickers;
    }

    @Override
    public Configuration.DKIMWarning getDkimWarning() {
        return dkimWarning;
    }

    @Override
    public String getDefaultDkimMoreUrl() {
        return defaultDkimMoreUrl;
    }

    @Override
    public boolean isBackendQuoteEnabled() {
        return backendQuoteEnabled;
    }

    /**
     * The stored value is an int and is widened to long here, so it is always within int range.
     */
    @Override
    public long getServerQuotationTrashold() {
        return serverQuotationTrashold;
    }

    @Override
    public boolean isMetaThreadsTutorialEnabled() {
        return metaThreadsTutorialEnabled;
    }

    @Override
    public boolean isRequestPhonePermissions() {
        return requestPhonePermissions;
    }

    @Override
    public Configuration.ActionModeConfig getActionModeConfig() {
        return actionModeConfig;
    }

    @Override
    public Configuration.QuickActionsTutorial getQuickActionsTutorial() {
        return quickActionsTutorial;
    }

    @Override
    public Configuration.EditableCounts getEditableCounts() {
        return editableCounts;
    }

    @Override
    public List<Pattern> getSendHttpRequestAnalyticEventsFilter() {
        return sendHttpRequestPatterns;
    }

    @Override
    public boolean isPlateScheduleEnabled() {
        return plateScheduleEnabled;
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    /**
     * Returns a new read-only view on each call. It shares the stored list, so it reflects that
     * list's contents but cannot change them.
     */
    @Override
    public List<ru.pelraro.logic.content.Distributor> getDistributors() {
        return Collections.unmodifiableList(distributors);
    }

    @Override
    public int getGlideCacheSizeKb() {
        return glideCacheSizeKb;
    }

    @Override
    public int getShrinkAttachmentsLimitSizeMb() {
        return shrinkAttachmentsLimitSizeMb;
    }

    @Override
    public int getPrefetchAttachmentsLimitSizeMb() {
        return prefetchAttachmentsLimitSizeMb;
    }

    @Override
    public int getShrinkSoftModePeriodInDays() {
        return shrinkSoftModePeriodInDays;
    }

    @Override
    public String getAgreementUrl() {
        return agreementUrl;
    }

    @Override
    public Configuration.DisplayModeConfig getDisplayModeConfig() {
        return displayModeConfig;
    }

    @Override
    public boolean isMailCloudSectionEnabled() {
        return mailCloudSectionEnabled;
    }

    @Override
    public long getCloudSpaceSyncPeriodInSeconds() {
        return cloudSpaceSyncPeriodInSeconds;
    }

    @Override
    public Configuration.CommonFlags getBonusOfflineSettings() {
        return bonusOfflineSettings;
    }

    @Override
    public Configuration.AppUpdateConfig getAppUpdateInfo() {
        return appUpdateConfig;
    }

    @Override
    public String getProvidersInfo() {
        return providersInfo;
    }

    @Override
    public boolean isUsingJsCalculatedHeight() {
        return usingJsCalculatedHeight;
    }

    @Override
    public boolean isMetaThreadsSettingsEnabled() {
        return metaThreadsSettingsEnabled;
    }

    @Override
    public boolean isSubmitFormEnabled() {
        return submitFormEnabled;
    }

    @Override
    public boolean isRecaptchaEnabled() {
        return recaptchaEnabled;
    }

    @Override
    public boolean isMetaThreadsEnabled() {
        return metaThreadsEnabled;
    }

    @Override
    public boolean isAllowedRegistrationWithoutPhone() {
        return allowedRegistrationWithoutPhone;
    }

    @Override
    public String getHelpUrl() {
        return helpUrl;
    }

    @Override
    public boolean isMetaThreadsEnabledFlag() {
        return metaThreadsEnabledFlag;
    }

    @Override
    public boolean isResourcesOverridden() {
        return resourcesOverridden;
    }

    @Override
    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    @Override
    public List<PayFromLetterPlate> getPayFromLetterPlates() {
        return payFromLetterPlates;
    }

    @Override
    public Configuration.GibddPlateSkin getGibddPlateSkin() {
        return gibddPlateSkin;
    }

    @Override
    @Nullable
    public Configuration.IntPair getMetaThreadColors(long folderId) {
        return metaThreadColors.get(folderId);
    }

    /**
     * Matching is delegated to the matcher built from the meta-threads section. status must not be
     * null.
     */
    @Override
    public Configuration.MetaThreadStatus getMetaThreadStatus(@NonNull String status) {
        return metaThreadMatcher.getStatus(status);
    }

    @Override
    public List<Long> getMetaThreadsFolderIds() {
        return metaThreadsFolderIds;
    }

    @Override
    public boolean isNewMailsMarkerEnabled() {
        return metaThreadsNewCounterEnabled;
    }

    @Override
    public Configuration.EditModeTutorial getEditModeTutorial() {
        return editModeTutorialConfig;
    }

    @Override
    public boolean isMetaThreadsBoldDomainsEnabled() {
        return metaThreadsBoldDomainsEnabled;
    }

    @Override
    public boolean isEditModeEnabled() {
        return editModeEnabledFlag;
    }

    @Override
    public Configuration.MassOperationConfig getSpecialFolderMassOperations() {
        return editModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getSpecialFolderSecureMassOperations() {
        return editModeSecondaryOperation;
    }

    @Override
    public List<Long> getMassOperationsSpecialFolderIds() {
        return metaThreadIds;
    }

    /**
     * Date is mutable, so a clone is returned to keep callers from changing the stored issue date.
     * A null date stays null.
     */
    @Override
    @Nullable
    public Date getIssueDate() {
        return issueDate != null ? (Date) issueDate.clone() : null;
    }

    @Override
    public String getIssueText() {
        return issueText;
    }

    @Override
    public String getIssueTitle() {
        return issueTitle;
    }

    @Override
    public String getIssueUrl() {
        return issueUrl;
    }

    @Override
    public long getIssueTimeLong() {
        return issueTimeLong;
    }

    @Override
    public List<String> getStringsList() {
        return stringsList;
    }

    @Override
    public boolean isRemoveAfterSpamEnabled() {
        return removeAfterSpamEnabled;
    }

    @Override
    public boolean isRemoveAfterSpamGrantedByDefault() {
        return removeAfterSpamGrantedByDefault;
    }

    @Override
    public boolean isRemoveAfterSpamNewslettersOnly() {
        return removeAfterSpamNewslettersOnly;
    }

    @Override
    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    @Override
    public boolean isCrashlyticsConfigFlag() {
        return crashlyticsConfigFlag;
    }

    @Override
    public String getCleanMasterUrl() {
        return cleanMasterUrl;
    }

    @Override
    public boolean isSafetyVerificationEnabled() {
        return safetyVerificationEnabled;
    }

    @Override
    public boolean isRemoveDialogShownInMailView() {
        return removeDialogShownInMailView;
    }

    @Override
    public String getRestoreAccessUrl() {
        return restoreAccessUrl;
    }

    @Override
    public List<Configuration.SmartTagConfig> getSmartTagConfigs() {
        return smartTagConfigs;
    }

    @Override
    public Pattern getExistingLoginSuppressedOauthPattern() {
        return existingLoginSuppressedOauthPattern;
    }

    @Override
    public Pattern getNewLoginSuppressedOauthPattern() {
        return newLoginSuppressedOauthPattern;
    }

    /**
     * Code login is offered when a code auth address is configured.
     */
    @Override
    public boolean isCodeAuthEnabled() {
        return !TextUtils.isEmpty(codeAuthUrl);
    }

    @Override
    public Pattern getNewLoginSuppressedOauth() {
        return newLoginSuppressedOauthPattern;
    }

    @Override
    public Configuration.IconConfig getWelcomeLoginConfig() {
        return welcomeLoginScreen;
    }

    @Override
    public Configuration.ThreadViewActionMode getThreadViewActionMode() {
        return threadViewActionMode;
    }

    @Override
    public Map<BarPlace, Configuration.ActionMenuConfig> getPlateBarMap() {
        return barPlateMap;
    }

    @Override
    public boolean isMailCloudEnabled() {
        return mailCloudEnabled;
    }

    @Override
    public ru.pelraro.logic.plates.PlateSchedule getPlateSchedule() {
        return plateSchedule;
    }

    @Override
    public boolean isSmartRepliesTutorialEnabled() {
        return smartRepliesTutorialEnabled;
    }

    @Override
    public Configuration.ThreadListConfig getThreadListConfig() {
        return threadListConfig;
    }

    @Override
    public boolean isLibverifyPushesPassEnabled() {
        return libverifyPushesPassEnabled;
    }

    @Override
    public List<Configuration.PackageCheckerItem> getPackageCheckerItems() {
        return packageCheckerItems;
    }

    @Override
    public WebViewEventsConfig getWebViewEventsConfig() {
        return webViewEventsConfig;
    }

    @Override
    public Configuration.TransactionCategoryMap getTransactionCategoryMap() {
        return transactionCategoryMap;
    }

    @Override
    public boolean isOkHttpNetworkServiceEnabled() {
        return okHttpNetworkServiceEnabled;
    }

    @Override
    public Configuration.SyncConfig getSyncConfig() {
        return syncConfig;
    }

    /**
     * getClass() is compared rather than instanceof, so an instance of a subclass never equals an
     * instance of this class. Most object fields are dereferenced without a null check, so they
     * must be non-null on this side. Only cleanMasterUrl, restoreAccessUrl and jsonRepresentation
     * are compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MailAppConfiguration that = (MailAppConfiguration) o;

        if (localPushedFetchPeriodSeconds != that.localPushedFetchPeriodSeconds) {
            return false;
        }
        if (unsubscribeEnabled != that.unsubscribeEnabled) {
            return false;
        }
        if (counterBadgeEnabled != that.counterBadgeEnabled) {
            return false;
        }
        if (checkFacebookInstalled != that.checkFacebookInstalled) {
            return false;
        }
        if (addContactFooterEnabled != that.addContactFooterEnabled) {
            return false;
        }
        if (libverifyEnabled != that.libverifyEnabled) {
            return false;
        }
        if (resourcesOverridden != that.resourcesOverridden) {
            return false;
        }
        if (connectionSamplingPeriodSeconds != that.connectionSamplingPeriodSeconds) {
            return false;
        }
        if (logsInCrashReportEnabled != that.logsInCrashReportEnabled) {
            return false;
        }
        if (msgBodyAdBlockEnabled != that.msgBodyAdBlockEnabled) {
            return false;
        }
        if (userDataRefreshEnabled != that.userDataRefreshEnabled) {
            return false;
        }
        if (shrinkEnabled != that.shrinkEnabled) {
            return false;
        }
        if (cloudUploadEnabled != that.cloudUploadEnabled) {
            return false;
        }
        if (moneyTransferEnabled != that.moneyTransferEnabled) {
            return false;
        }
        if (realSelectAllEnabled != that.realSelectAllEnabled) {
            return false;
        }
        if (drawerScrollAngle != that.drawerScrollAngle) {
            return false;
        }
        if (firebasePerformanceEnabled != that.firebasePerformanceEnabled) {
            return false;
        }
        if (outDatePeriod != that.outDatePeriod) {
            return false;
        }
        if (personalDataProcessingDenialVisible != that.personalDataProcessingDenialVisible) {
            return false;
        }
        // ampConfig must be non-null on this instance; the other side's value may be anything
        // equals accepts.
        if (!ampConfig.equals(that.ampConfig)) {
            return false;
        }
        if (webviewMixedSourcesEnabled != that.webviewMixedSourcesEnabled) {
            return false;
        }
        if (backendQuoteEnabled != that.backendQuoteEnabled) {
            return false;
        }
        if (serverQuotationTrashold != that.serverQuotationTrashold) {
            return false;
        }
        if (smartReplyEnabled != that.smartReplyEnabled) {
            return false;
        }
        if (smartlockEnabled != that.smartlockEnabled) {
            return false;
        }
        if (amEnabledFlag != that.amEnabledFlag) {
            return false;
        }
        if (lightModeEnabled != that.lightModeEnabled) {
            return false;
        }
        if (issueTime != that.issueTime) {
            return false;
        }
        if (submitFormEnabled != that.submitFormEnabled) {
            return false;
        }
        if (!plates.equals(that.plates)) {
            return false;
        }
        if (!stringResources.equals(that.stringResources)) {
            return false;
        }
        if (!drawableResources.equals(that.drawableResources)) {
            return false;
        }
        if (adsManagement != that.adsManagement) {
            return false;
        }
        if (!bandwidthConstants.equals(that.bandwidthConstants)) {
            return false;
        }
        if (!transactionCategoriesForSearch.equals(that.transactionCategoriesForSearch)) {
            return false;
        }
        if (!schedule.equals(that.schedule)) {
            return false;
        }
        if (!enabledAssertions.equals(that.enabledAssertions)) {
            return false;
        }
        if (!trustedUrls.equals(that.trustedUrls)) {
            return false;
        }
        if (trustedUrlsLoadingViewEnabled != that.trustedUrlsLoadingViewEnabled) {
            return false;
        }
        if (!newApiConfig.equals(that.newApiConfig)) {
            return false;
        }
        if (dkimWarning != that.dkimWarning) {
            return false;
        }
        if (!soundKeys.equals(that.soundKeys)) {
            return false;
        }
        if (!distributors.equals(that.distributors)) {
            return false;
        }
        if (!behaviorName.equals(that.behaviorName)) {
            return false;
        }
        if (!minSupportedSbrowserVersion.equals(that.minSupportedSbrowserVersion)) {
            return false;
        }
        if (cleanMasterUrl != null ? !cleanMasterUrl.equals(that.cleanMasterUrl) : that.cleanMasterUrl != null) {
            return false;
        }
        if (restoreAccessUrl != null ? !restoreAccessUrl.equals(that.restoreAccessUrl) : that.restoreAccessUrl != null) {
            return false;
        }
        if (!adsSubscriptions.equals(that.adsSubscriptions)) {
            return false;
        }
        if (!defaultDkimMoreUrl.equals(that.defaultDkimMoreUrl)) {
            return false;
        }
        if (!accountManagerDomains.equals(that.accountManagerDomains)) {
            return false;
        }
        if (!accountTypesForSuggests.equals(that.accountTypesForSuggests)) {
            return false;
        }
        if (usingJsCalculatedHeight != that.usingJsCalculatedHeight) {
            return false;
        }
        if (movePushSupported != that.movePushSupported) {
            return false;
        }
        if (metaThreadsEnabled != that.metaThreadsEnabled) {
            return false;
        }
        if (!editModeTutorialConfig.equals(that.editModeTutorialConfig)) {
            return false;
        }
        if (allowedRegistrationWithoutPhone != that.allowedRegistrationWithoutPhone) {
            return false;
        }
        if (!metaThreadsFolderIds.equals(that.metaThreadsFolderIds)) {
            return false;
        }
        if (metaThreadsNewCounterEnabled != that.metaThreadsNewCounterEnabled) {
            return false;
        }
        if (metaThreadsBoldDomainsEnabled != that.metaThreadsBoldDomainsEnabled) {
            return false;
        }
        if (safetyVerificationEnabled != that.safetyVerificationEnabled) {
            return false;
        }
        if (removeDialogShownInMailView != that.removeDialogShownInMailView) {
            return false;
        }
        if (recaptchaEnabled != that.recaptchaEnabled) {
            return false;
        }
        // Pattern does not override equals, so two Patterns compiled from the same text would
        // compare unequal by identity. Comparing pattern() compares the source text instead. For
        // example, two compilations of "a|b" count as equal here.
        if (!existingLoginSuppressedOauthPattern.pattern().equals(that.existingLoginSuppressedOauthPattern.pattern())) {
            return false;
        }
        if (!newLoginSuppressedOauthPattern.pattern().equals(that.newLoginSuppressedOauthPattern.pattern())) {
            return false;
        }
        if (!notificationSettingsManufacturers.equals(that.notificationSettingsManufacturers)) {
            return false;
        }
        if (requestPhonePermissions != that.requestPhonePermissions) {
            return false;
        }
        if (!quickActionsTutorial.equals(that.quickActionsTutorial)) {
            return false;
        }
        if (!packageCheckerItems.equals(that.packageCheckerItems)) {
            return false;
        }
        if (!sendHttpRequestPatterns.equals(that.sendHttpRequestPatterns)) {
            return false;
        }
        if (!payFromLetterPlates.equals(that.payFromLetterPlates)) {
            return false;
        }
        if (!gibddPlateSkin.equals(that.gibddPlateSkin)) {
            return false;
        }
        if (glideCacheSizeKb != that.glideCacheSizeKb) {
            return false;
        }
        if (shrinkAttachmentsLimitSizeMb != that.shrinkAttachmentsLimitSizeMb) {
            return false;
        }
        if (prefetchAttachmentsLimitSizeMb != that.prefetchAttachmentsLimitSizeMb) {
            return false;
        }
        if (shrinkSoftModePeriodInDays != that.shrinkSoftModePeriodInDays) {
            return false;
        }
        if (libverifyPushesPassEnabled != that.libverifyPushesPassEnabled) {
            return false;
        }
        if (okHttpNetworkServiceEnabled != that.okHttpNetworkServiceEnabled) {
            return false;
        }
        if (mailCloudSectionEnabled != that.mailCloudSectionEnabled) {
            return false;
        }
        if (cloudSpaceSyncPeriodInSeconds != that.cloudSpaceSyncPeriodInSeconds) {
            return false;
        }
        if (!linksReplacementRules.equals(that.linksReplacementRules)) {
            return false;
        }
        if (!mailAppDeepLinks.equals(that.mailAppDeepLinks)) {
            return false;
        }
        if (!bonusOfflineSettings.equals(that.bonusOfflineSettings)) {
            return false;
        }
        if (!appUpdateConfig.equals(that.appUpdateConfig)) {
            return false;
        }
        if (!webViewEventsConfig.equals(that.webViewEventsConfig)) {
            return false;
        }
        if (crashlyticsEnabled != that.crashlyticsEnabled) {
            return false;
        }

        // Compared last and null-safely, because the field is null unless set outside the
        // constructor.
        return jsonRepresentation != null ? jsonRepresentation.equals(that.jsonRepresentation) : that.jsonRepresentation == null;
    }

    /**
     * The usual 31-multiplier combination. Booleans add 1 or 0, and ints are added directly.
     * Object fields are dereferenced without null checks, so the same non-null rules as equals
     * apply, including cleanMasterUrl and restoreAccessUrl here.
     */
    @Override
    public int hashCode() {
        int result = plates.hashCode();
        result = 31 * result + stringResources.hashCode();
        result = 31 * result + drawableResources.hashCode();
        result = 31 * result + adsManagement.hashCode();
        result = 31 * result + bandwidthConstants.hashCode();
        result = 31 * result + transactionCategoriesForSearch.hashCode();
        result = 31 * result + schedule.hashCode();
        result = 31 * result + enabledAssertions.hashCode();
        result = 31 * result + trustedUrls.hashCode();
        result = 31 * result + (trustedUrlsLoadingViewEnabled ? 1 : 0);
        result = 31 * result + newApiConfig.hashCode();
        result = 31 * result + dkimWarning.hashCode();
        result = 31 * result + soundKeys.hashCode();
        result = 31 * result + distributors.hashCode();
        result = 31 * result + localPushedFetchPeriodSeconds;
        result = 31 * result + (unsubscribeEnabled ? 1 : 0);
        result = 31 * result + (counterBadgeEnabled ? 1 : 0);
        result = 31 * result + (checkFacebookInstalled ? 1 : 0);
        result = 31 * result + (addContactFooterEnabled ? 1 : 0);
        result = 31 * result + (libverifyEnabled ? 1 : 0);
        result = 31 * result + (resourcesOverridden ? 1 : 0);
        result = 31 * result + behaviorName.hashCode();
        result = 31 * result + connectionSamplingPeriodSeconds;
        result = 31 * result + (logsInCrashReportEnabled ? 1 : 0);
        result = 31 * result + (msgBodyAdBlockEnabled ? 1 : 0);
        result = 31 * result + (userDataRefreshEnabled ? 1 : 0);
        result = 31 * result + (shrinkEnabled ? 1 : 0);
        result = 31 * result + minSupportedSbrowserVersion.hashCode();
        result = 31 * result + cleanMasterUrl.hashCode();
        result = 31 * result + restoreAccessUrl.hashCode();
        result = 31 * result + (cloudUploadEnabled ? 1 : 0);
        result = 31 * result + (moneyTransferEnabled ? 1 : 0);
        result = 31 * result + (realSelectAllEnabled ? 1 : 0);
        result = 31 * result + drawerScrollAngle;
        result = 31 * result + (firebasePerformanceEnabled ? 1 : 0);
        result = 31 * result + outDatePeriod;
        result = 31 * result + (personalDataProcessingDenialVisible ? 1 : 0);
        result = 31 * result + ampConfig.hashCode();
        result = 31 * result + (webviewMixedSourcesEnabled ? 1 : 0);
        result = 31 * result + adsSubscriptions.hashCode();
        result = 31 * result + defaultDkimMoreUrl.hashCode();
        result = 31 * result + (backendQuoteEnabled ? 1 : 0);
        result = 31 * result + serverQuotationTrashold;
        result = 31 * result + (smartReplyEnabled ? 1 : 0);
        result = 31 * result + (smartlockEnabled ? 1 : 0);
        result = 31 * result + (amEnabledFlag ? 1 : 0);
        result = 31 * result + (lightModeEnabled ? 1 : 0);
        result = 31 * result + (movePushSupported ? 1 : 0);
        result = 31 * result + (submitFormEnabled ? 1 : 0);
        result = 31 * result + accountManagerDomains.hashCode();
        result = 31 * result + accountTypesForSuggests.hashCode();
        // Folds a long into an int by XOR of its high and low 32 bits. For example, 0x1_0000_0002
        // gives 1 ^ 2 = 3.
        result = 31 * result + (int) (issueTime ^ (issueTime >>> 32));
        result = 31 * result + (jsonRepresentation != null ? jsonRepresentation.hashCode() : 0);
        result = 31 * result + providersInfo.hashCode();
        result = 31 * result + (usingJsCalculatedHeight ? 1 : 0);
        result = 31 * result + (metaThreadsEnabled ? 1 : 0);
        result = 31 * result + editModeTutorialConfig.hashCode();
        result = 31 * result + (allowedRegistrationWithoutPhone ? 1 : 0);
        result = 31 * result + metaThreadsFolderIds.hashCode();
        result = 31 * result + (metaThreadsNewCounterEnabled ? 1 : 0);
        result = 31 * result + (metaThreadsBoldDomainsEnabled ? 1 : 0);
        result = 31 * result + (safetyVerificationEnabled ? 1 : 0);
        result = 31 * result + (removeDialogShownInMailView ? 1 : 0);
        result = 31 * result + (recaptchaEnabled ? 1 : 0);
        result = 31 * result + existingLoginSuppressedOauthPattern.hashCode();
        result = 31 * result + newLoginSuppressedOauthPattern.hashCode();
        result = 31 * result + notificationSettingsManufacturers.hashCode();
        result = 31 * result + (requestPhonePermissions ? 1 : 0);
        result = 31 * result + payFromLetterPlates.hashCode();
        result = 31 * result + gibddPlateSkin.hashCode();
        result = 31 * result + quickActionsTutorial.hashCode();
        result = 31 * result + packageCheckerItems.hashCode();
        result = 31 * result + sendHttpRequestPatterns.hashCode();
        result = 31 * result + glideCacheSizeKb;
        result = 31 * result + shrinkAttachmentsLimitSizeMb;
        result = 31 * result + prefetchAttachmentsLimitSizeMb;
        result = 31 * result + shrinkSoftModePeriodInDays;
        result = 31 * result + (libverifyPushesPassEnabled ? 1 : 0);
        result = 31 * result + (mailCloudSectionEnabled ? 1 : 0);
        result = 31 * result + (okHttpNetworkServiceEnabled ? 1 : 0);
        result = 31 * result + webViewEventsConfig.hashCode();
        // Same long folding as issueTime. Because the value was narrowed to int when stored, the
        // high half is either all zeros or all ones.
        result = 31 * result + (int) (cloudSpaceSyncPeriodInSeconds ^ (cloudSpaceSyncPeriodInSeconds >>> 32));
        result = 31 * result + linksReplacementRules.hashCode();
        result = 31 * result + mailAppDeepLinks.hashCode();
        result = 31 * result + bonusOfflineSettings.hashCode();
        result = 31 * result + appUpdateConfig.hashCode();
        result = 31 * result + (crashlyticsEnabled ? 1 : 0);
        return result;
    }

    /**
     * For logging. Lists are printed through TextUtils.join or Arrays.toString(list.toArray()), so
     * elements appear as their own toString output. Arrays.toString gives, for example, "[a, b]",
     * and TextUtils.join gives "a,b". These calls need non-null lists.
     */
    @Override
    public String toString() {
        return "MailAppConfiguration{" +
                "mPlates=" + plates +
                ", mStrings=" + stringResources +
                ", mDrawables=" + drawableResources +
                ", mAllowedAdsManagement=" + adsManagement +
                ", mBandwidthConstants=" + bandwidthConstants +
                ", mTransactionCategoriesForSearch=" + TextUtils.join(",", transactionCategoriesForSearch) +
                ", mSchedule=" + schedule +
                ", mEnabledAssertions=" + enabledAssertions +
                ", mTrustedUrls=" + trustedUrls +
                ", mTrustedUrlsLoadingViewEnabled=" + trustedUrlsLoadingViewEnabled +
                ", mStickers=" + stickers +
                ", mNewApiConfig=" + newApiConfig +
                ", mDKIMWarning=" + dkimWarning +
                ", mSoundKeys=" + soundKeys +
                ", mDistributors=" + distributors +
                ", mLocalPushedFetchPeriodSeconds=" + localPushedFetchPeriodSeconds +
                ", mUnsubscribeEnabled=" + unsubscribeEnabled +
                ", mCounterBadgeEnabled=" + counterBadgeEnabled +
                ", mCheckFacebookInstalled=" + checkFacebookInstalled +
                ", mAddContactFooterEnabled=" + addContactFooterEnabled +
                ", mLibverifyEnabled=" + libverifyEnabled +
                ", mIsResourcesOverridden=" + resourcesOverridden +
                ", mBehaviorName='" + behaviorName + '\'' +
                ", mConnectionSamplingPeriodSeconds=" + connectionSamplingPeriodSeconds +
                ", mLogsInCrashReportEnabled=" + logsInCrashReportEnabled +
                ", mMsgBodyAdBlockEnabled=" + msgBodyAdBlockEnabled +
                ", mUserDataRefreshEnabled=" + userDataRefreshEnabled +
                ", mShrinkEnabled=" + shrinkEnabled +
                ", mMinSupportedSbrowserVersion='" + minSupportedSbrowserVersion + '\'' +
                ", mCloudUploadEnabled=" + cloudUploadEnabled +
                ", mMoneyTransferEnabled=" + moneyTransferEnabled +
                ", mRealSelectAllEnabled=" + realSelectAllEnabled +
                ", mDrawerScrollAngle=" + drawerScrollAngle +
                ", mFirebasePerformanceEnabled=" + firebasePerformanceEnabled +
                ", mOutDatePeriod=" + outDatePeriod +
                ", mPersonalDataProcessingDenialVisible=" + personalDataProcessingDenialVisible +
                ", mAmpConfig=" + ampConfig +
                ", mWebviewMixedSourcesEnabled=" + webviewMixedSourcesEnabled +
                ", mAdsSubscriptions=" + adsSubscriptions +
                ", mDefaultDkimMoreUrl='" + defaultDkimMoreUrl + '\'' +
                ", mBackendQuoteEnabled=" + backendQuoteEnabled +
                ", mServerQuotationTrashold=" + serverQuotationTrashold +
                ", mSmartReplyEnabled=" + smartReplyEnabled +
                ", mSmartlockEnabled=" + smartlockEnabled +
                ", mAmEnabled=" + amEnabledFlag +
                ", mIsLightModeEnabled=" + lightModeEnabled +
                ", mAccountManagerDomains=" + accountManagerDomains +
                ", mAccountTypesForSuggests=" + accountTypesForSuggests +
                ", mIssueTime=" + issueTime +
                ", mJsonRepresentation='" + jsonRepresentation + '\'' +
                ", mProvidersInfo='" + providersInfo + '\'' +
                ", mMetaThreadColors=" + metaThreadColors +
                ", mMetaThreadStatus=" + metaThreadMatcher +
                ", mMetaThreadsFolderId" + metaThreadsFolderIds +
                ", mIsMetaThreadsNewCounterEnabled=" + metaThreadsNewCounterEnabled +
                ", mEditModeTutorial=" + editModeTutorialConfig +
                ", mIsMetaThreadsBoldDomainsEnabled=" + metaThreadsBoldDomainsEnabled +
                ", submitFormEnabled=" + isSubmitFormEnabled() +
                ", mIsUsingJsCalculatedHeight=" + isUsingJsCalculatedHeight() +
                ", mIsUsingJsCalculatedHeight=" + isMetaThreadsEnabled() +
                ", mIsAllowedRegistrationWithoutPhone=" + isAllowedRegistrationWithoutPhone() +
                ", isRemoveAfterSpamEnabled=" + isRemoveAfterSpamEnabled() +
                ", isRemoveAfterSpamGrantedByDefault=" + isRemoveAfterSpamGrantedByDefault() +
                ", isRemoveAfterSpamNewslettersOnly=" + isRemoveAfterSpamNewslettersOnly() +
                ", mCleanMasterUrl=" + cleanMasterUrl +
                ", mIsSafetyVerificationEnabled=" + safetyVerificationEnabled +
                ", mIsMovePushSupported=" + movePushSupported +
                ", mIsRecaptchaEnabled=" + recaptchaEnabled +
                ", mIsRemoveDialogShownInMailView=" + removeDialogShownInMailView +
                ", mRestoreAccessUrl=" + restoreAccessUrl +
                ", mExistingLoginSuppressedOauth=" + existingLoginSuppressedOauthPattern +
                ", mNewLoginSuppressedOauth=" + newLoginSuppressedOauthPattern +
                ", mNotificationSettingsManufacturers=" + Arrays.toString(notificationSettingsManufacturers.toArray()) +
                ", mRequestPhonePermissions=" + requestPhonePermissions +
                ", mQuickActionsTutorial=" + quickActionsTutorial +
                ", mCodeAuthUrl=" + codeAuthUrl +
                ", mPayFromLetterPlates=" + payFromLetterPlates +
                ", mGibddPlateSkin=" + gibddPlateSkin +
                ", mSendHttpRequestAnalyticEventsFilter=" + Arrays.toString(sendHttpRequestPatterns.toArray()) +
                ", mGlideCacheSizeKb=" + glideCacheSizeKb +
                ", mShrinkAttachmentsLimitSizeMb=" + shrinkAttachmentsLimitSizeMb +
                ", mPrefetchAttachmentsLimitSizeMb=" + prefetchAttachmentsLimitSizeMb +
                ", mShrinkSoftModePeriodInDays=" + shrinkSoftModePeriodInDays +
                ", mAgreementUrl=" + agreementUrl +
                ", mIsLibverifyPushesPassEnabled=" + libverifyPushesPassEnabled +
                ", mIsMailCloudSectionEnabled=" + mailCloudSectionEnabled +
                ", mCloudSpaceSyncPeriodInSeconds=" + cloudSpaceSyncPeriodInSeconds +
                ", mIsOkHttpNetworkServiceEnabled=" + okHttpNetworkServiceEnabled +
                ", mLinksReplacementRules=" + Arrays.toString(linksReplacementRules.toArray()) +
                ", mMailAppDeepLinks=" + Arrays.toString(mailAppDeepLinks.toArray()) +
                ", mBonusOfflineSettings=" + bonusOfflineSettings +
                ", mAppUpdateInfo=" + appUpdateConfig +
                ", mWebViewEventsConfig=" + webViewEventsConfig +
                ", mWelcomeLoginScreen=" + welcomeLoginScreen +
                ", mCrashlyticsEnabled=" + crashlyticsEnabled +
                '}';
    }

}
