/*
 * Builds one in-memory snapshot of the app's remote configuration from an AppConfigSource. The
 * constructor reads the source's feature flags once and turns each section into a field, either
 * through a dedicated mapper or by copying the value as it is. Getters return stored fields,
 * values derived from them, or constants, and none of them reads the source again. setIssueTime is
 * the only method that changes state after construction. Several source keys feed more than one
 * field and several getters share one field, so remapping a key can change more than one getter.
 * equals, hashCode and toString each cover a chosen subset of the fields.
 */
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
import ru.pelraro.config.dto.DrawableResEntryMapper;
import ru.pelraro.config.dto.EditModeTutorialMapper;
import ru.pelraro.config.dto.EmojiconListMapper;
import ru.pelraro.config.dto.FeatureConfigMapper;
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
import ru.pelraro.config.dto.UPlateMapper;
import ru.pelraro.config.dto.UpperCaseMapper;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.DistributorInfo;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.TimeUtils;

/**
 * Implements Configuration over values captured at construction. Apart from issueTime, every field
 * is written only by the constructor, so an instance describes one fixed reading of the source.
 */
public class MailAppConfiguration implements Configuration {

    /**
     * Starts at 0 and changes only through setIssueTime. It takes part in equals and hashCode, so
     * it affects both equality and hashing.
     */
    private long issueTime = 0L;
    private String jsonRepresentation = null;
    /**
     * Kept so that getMailApp can hand back the exact source object this snapshot was built from.
     * Every other value is copied out of it in the constructor.
     */
    private final ru.pelraro.mailapp.AppConfigSource mailApp;
    /**
     * Stored by reference as the caller passed it, with no copy. Changes the caller later makes to
     * that list show through getConfigurations.
     */
    private List<Pair<ConfigurationType, ProfileReference>> configurations;
    private Configuration.AdsManagement adsManagement;
    private Collection<DrawableResEntry> drawableResources;
    private Collection<StringResEntry> stringResources;
    private List<MailItemTransactionCategory> transactionCategoriesForSearch;
    private Map<String, Pattern> trustedUrls;
    private boolean trustedUrlsLoadingViewEnabled;
    private Map<String, String> configMap;
    private Configuration.ScheduleSettings schedule;
    private Set<Configuration.SoundKey> soundKeys;
    private ru.pelraro.util.connection_class.ConnectionClassConfig bandwidthConstants;
    private List<github.ankushsachdeva.emojicon.StickerPack> stickers;
    private List<Configuration.LowerCaseKey> notificationSettingsManufacturers;
    private Configuration.DKIMWarning dkimWarning;
    private Collection<String> newApiConfig;
    private Set<String> enabledAssertions;
    private Collection<Plate> plates;
    private int localPushedFetchPeriodSeconds;
    private List<DistributorInfo> distributors;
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
    /**
     * Read by three getters: isLightModeEnabled, isLightModeEnabledFlag and
     * isCompactLayoutEnabled. Changing how it is filled changes all three.
     */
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
    /**
     * Maps a folder id to a color pair, built from the metathreads section. getMetaThreadColors
     * looks up single entries by id.
     */
    private LongSparseArray<Configuration.IntPair> metaThreadColors;
    /**
     * Built from the metathreads section. getMetaThreadStatus turns a status string into a
     * MetaThreadStatus through it.
     */
    private MetaThreadMatcher metaThreadMatcher;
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
     * Null when the agreement date in the source did not parse. getIssueDate hands out a copy,
     * never this instance itself.
     */
    @Nullable
    private Date issueDate;
    /**
     * Holds the privacy policy URL of the license agreement section. Both getPrivacyPolicyUrl and
     * getSettingsTitle return it.
     */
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
    /**
     * Filled from the source's read-push-button flag. It is returned by both isTabsEnabled and
     * isThreadListEnabled.
     */
    private boolean tabsEnabled;
    private String cleanMasterUrl;
    private String restoreAccessUrl;
    private boolean bannerEnabled;
    private List<PayFromLetterPlate> payFromLetterPlates;
    private Configuration.GibddPlateSkin gibddPlateSkin;
    private boolean safetyVerificationEnabled;
    private boolean recaptchaEnabled;
    private boolean removeDialogShownInMailView;
    /**
     * Compiled from the auth flow's existing-logins key. equals and hashCode use only its source
     * text.
     */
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
    private ru.pelraro.logic.plates.PlateCondition plateSchedule;
    private boolean smartRepliesTutorialEnabled;
    /**
     * Final, so the constructor must assign it exactly once. It has no setter.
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
    private boolean serviceEnabled;
    private boolean archiveEnabled;
    private boolean authTypePreferenceEnabled;
    private Map<String, String> trustedUrlsMap;
    private String metaThreadsStatus;
    private String mailAppDomain;
    private String agreementVersion;
    private Pattern accountRegexp;
    private String securityPhoneSettingsUrl;
    private boolean radarEnabled;
    private boolean systemUserAgentUpdateEnabled;
    private boolean betaStateCheckEnabled;
    private boolean referenceTableEnabled;
    private String imapProfilesUrl;

    /**
     * Reads every value eagerly, so a fully built instance never depends on the source again.
     * configProvider is not stored; it is handed only to PlateDtoMapper, AdSlotMapper and
     * MuteNotificationPlateFactory. Nested section getters such as
     * config.getAuthFlow().getTwoStepAuth() are chained with no null checks, so the source must
     * supply every section. A null mailApp or a null section fails here with a
     * NullPointerException.
     */
    public MailAppConfiguration(ru.pelraro.mailapp.AppConfigSource mailApp, List<Pair<ConfigurationType, ProfileReference>> configurations, ConfigProvider configProvider) {
        this.mailApp = mailApp;
        // Stored before anything else, but the list itself is not read anywhere during
        // construction.
        this.configurations = configurations;
        // Fetched once and reused by almost every step below, so the whole object reflects a
        // single call to getFeatures.
        ru.pelraro.mailapp.AppConfigSource.FeatureFlags config = mailApp.getFeatures();
        // The mapper receives the whole feature set, not one section, so it may combine several
        // keys.
        adsManagement = new AdsManagementMapper().toAdsManagement(config);
        // The same resources section also supplies resourcesOverridden further down, so the
        // drawables, the strings and that flag come from one source object.
        drawableResources = new DrawableResEntryMapper().toDrawableResEntries(config.getResources().getDrawable());
        stringResources = new StringResEntryMapper().toStringResEntries(config.getResources().getStrings());
        transactionCategoriesForSearch = new CategoryListMapper().mapCategories(config.getSearchTransactionCategories());
        // Compiles each value of the trusted URL map into a Pattern. The same raw map is stored
        // uncompiled as trustedUrlsMap, so getTrustedUrlsMapView returns the compiled form and
        // getTrustedUrlsMap the raw one.
        trustedUrls = new PatternMapMapper().compilePatterns(config.getTrustedUrls());
        trustedUrlsLoadingViewEnabled = config.getTrustedUrlsLoadingViewEnabled();
        // The segment map is kept as returned, without a copy, and getSegments returns it
        // unchanged.
        configMap = mailApp.getSegments();
        schedule = new ScheduledSendMapper().toScheduledSend(config.getSchedule());
        soundKeys = new SoundKeysMapper().toSoundKeys(config.getEnabledSounds());
        // This mapper also receives the whole feature set. Its result is what
        // getBandwidthConstants returns.
        bandwidthConstants = new ConnectionClassMapper().toConnectionClass(config);
        stickers = new EmojiconListMapper().toEmojicons(config.getStickers());
        notificationSettingsManufacturers = new NamesMapper().toNames(config.getNotificationsSettingsBackport());
        dkimWarning = new DKIMWarningMapper().toDkimWarning(config.getDkimWarning());
        newApiConfig = new UpperCaseMapper().toUpperCase(config.getTornadoApiRequests());
        // The copy into a new HashSet collapses duplicate names, and later changes to the source
        // list do not show here. A null list throws a NullPointerException from the HashSet
        // constructor.
        enabledAssertions = new HashSet<>(config.getEnabledAssertions());
        // The only plate mapper that needs configProvider. It builds the Plate collection returned
        // by getPlates and compared in equals.
        plates = new PlateDtoMapper(configProvider).createPlates(config.getPromo());
        // IntervalMapper converts the polling period into whole seconds for
        // getLocalPushedFetchPeriodSeconds. It is unrelated to localPushedFetchPeriodSecondsLong,
        // which copies the ping interval without conversion.
        localPushedFetchPeriodSeconds = new IntervalMapper().toSeconds(config.getLocalPushPollingPeriod());
        distributors = new ContentGroupMapper().toContentGroups(config.getDistributorAnchores());
        settings = new ConfigSectionMapper().toSettings(config.getPrebid());
        // Built from the auth flow's two-step section. isKeyboardFlowEnabled later reads its auth
        // variant, so this mapper must not return null.
        twoStepAuth = new TwoStepAuthMapper().map(config.getAuthFlow().getTwoStepAuth());
        unsubscribeEnabled = config.getUnsubscribeEnabled();
        counterBadgeEnabled = config.getCounterBadgeEnabled();
        checkFacebookInstalled = config.getCheckFacebookInstalled();
        addContactFooterEnabled = config.getAddContactFooterEnabled();
        libverifyEnabled = config.getLibverifyEnabled();
        crashlyticsEnabledFlag = config.getAuthFlow().getEmailServicesLocaleIndependentEnabled();
        crashlyticsEnabled = config.getCrashlyticsEnabled();
        searchHistoryEnabled = config.getSanitizeHtmlEnabled();
        // The IMAP redirect value is stored twice: here as behaviorName and later as
        // imapProfilesUrl. getBehaviorName and getImapProfilesUrl therefore always agree.
        behaviorName = config.getImapRedirect();
        // isConnectionClassEnabled derives its answer from this period: it is true only when the
        // value is above zero.
        connectionSamplingPeriodSeconds = config.getConnectionSamplingPeriodSeconds();
        logsInCrashReportEnabled = config.getLogsInCrashReportEnabled();
        msgBodyAdBlockEnabled = config.getMsgBodyAdBlockEnabled();
        userDataRefreshEnabled = config.getUserDataRefreshEnabled();
        shrinkEnabled = config.getShrinkEnabled();
        minSupportedSbrowserVersion = config.getMinSupportedSbrowserVersion();
        cloudUploadEnabled = config.getCloudUploadEnabled();
        moneyTransferEnabled = config.getMoneyTransferEnabled();
        realSelectAllEnabled = config.getRealSelectAllEnabled();
        mailboxSyncEnabled = config.getBatchPrefetchEnabled();
        // isDrawerScrollEnabled treats any angle above zero as enabled, while getDrawerScrollAngle
        // returns the raw number.
        drawerScrollAngle = config.getDrawerScrollAngle();
        firebasePerformanceEnabled = config.getFirebasePerformanceEnabled();
        outDatePeriod = config.getOutDatePeriod();
        personalDataProcessingDenialVisible = config.getPersonalDataProcessingDenialVisible();
        ampConfig = new FeatureConfigMapper().toFeatureConfig(config.getAmpSettings());
        webviewMixedSourcesEnabled = config.getWebviewMixedSourcesEnabled();
        // Kept as the list the source returned, with no copy, and compared by list equality in
        // equals.
        adsSubscriptions = config.getAdsSubscriptions();
        defaultDkimMoreUrl = config.getDefaultDkimMoreUrl();
        backendQuoteEnabled = config.getBackendQuoteEnabled();
        serverQuotationTrashold = config.getServerQuotationTrashold();
        smartReplyEnabled = config.getSmartReplyEnabled();
        // Reaches two levels into the auth flow. The smartlock section must be present or
        // construction fails.
        smartlockEnabled = config.getAuthFlow().getSmartlock().getEnable();
        // Stored in amEnabledFlag and reported by isAmEnabledFlag. isAmEnabled reads a different
        // key, the auth flow's code-auth flag on the next line.
        amEnabledFlag = config.getAuthFlow().getAccountManager().getEnable();
        amEnabled = config.getAuthFlow().getCodeAuthEnabled();
        quotaFlag = config.getAuthFlow().getTwoStepAuth().getCodeAuthEnabled();
        // isCodeAuthEnabled is derived from this URL alone, not from the code-auth flags read just
        // above.
        codeAuthUrl = config.getAuthFlow().getCodeAuthUrl();
        lightModeEnabled = config.getLightMode();
        // Returned by getAccountManagerDomains and by the @NonNull getAccountManagerDomainsList,
        // so the source must supply a non-null list here.
        accountManagerDomains = config.getAuthFlow().getAccountManager().getDomains();
        accountTypesForSuggests = config.getAuthFlow().getAccountManager().getAccountTypes();
        providersInfo = config.getJsonname();
        usingJsCalculatedHeight = config.getUsingJsCalculatedHeight();
        submitFormEnabled = config.getSubmitFormEnabled();
        // The metathreads section feeds this flag, the color map, the status matcher, the folder
        // ids, the counter, bold-domain and undo flags, and the default status policy. All of them
        // change together when that section changes.
        metaThreadsEnabled = config.getMetathreads().getShowSubject();
        allowedRegistrationWithoutPhone = config.getAllowRegistrationsWithoutPhone();
        // The security settings URL is copied twice, into helpUrl and securityPhoneSettingsUrl.
        // getHelpUrl and getSecurityPhoneSettingsUrl return the same text.
        helpUrl = config.getSecuritySettingsUrl();
        contactsSyncEnabled = config.getDataAttributesExtractionEnabled();
        metaThreadsSettingsEnabled = config.getShowCalendarThumbnailHtml();
        // The system user-agent update flag is copied into this field and into
        // systemUserAgentUpdateEnabled. isMetaThreadsEnabledFlag and getUserAgentConfig therefore
        // report the same value.
        metaThreadsEnabledFlag = config.getEnableSystemUseragentUpdate();
        // The color map is keyed by folder id. A folder with no entry yields null from
        // getMetaThreadColors.
        metaThreadColors = new ColorPairMapMapper().toColorPairMap(config.getMetathreads());
        metaThreadMatcher = new ThreadMetaMapper().toMetaThread(config.getMetathreads());
        metaThreadsFolderIds = config.getMetathreads().getFolders();
        metaThreadsNewCounterEnabled = config.getMetathreads().getShowNewCounter();
        metaThreadsBoldDomainsEnabled = config.getMetathreads().getBoldDomainsEnabled();
        mailCloudEnabled = config.getMetathreads().getUndoEnabled();
        resourcesOverridden = config.getResources().getOverridden();
        webViewUseMixedSources = config.getSanitizeCookieRedirectEnabled();
        // isEditModeTutorialEnabled calls isEnabled on this object, so the mapper must return a
        // non-null tutorial.
        editModeTutorialConfig = new EditModeTutorialMapper().toEditModeTutorial(config.getEditModeTutorial());
        // The mass-operations section feeds five fields: this flag, two operation configs, the
        // special folder ids and the color integers.
        editModeEnabledFlag = config.getMassOperations().getEnabled();
        metaThreadsFlag = config.getDisableServiceWorker();
        mailsSearchEnabled = mailApp.getFeatures().getRealSelectAllEnabledInTrash();
        // The same MassOperationMapper is applied through two different adapters over one section.
        // The result on this line backs getSpecialFolderSecureMassOperations and the next line's
        // result backs getSpecialFolderMassOperations.
        editModeOperation = new MassOperationMapper().toMassOperationConfig(new ScreenItemsAdapter(config.getMassOperations()));
        editModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new ScreenNoUnreadItemsAdapter(config.getMassOperations()));
        editableCounts = new IntValuesMapper().wrapIntValues(config.getAppSync());
        // Collections.unmodifiableList wraps the source list as a read-only view rather than a
        // copy. Writes through it throw UnsupportedOperationException, and a null folder list
        // throws a NullPointerException here.
        metaThreadIds = Collections.unmodifiableList(config.getMassOperations().getFolders());
        toggleFlags = new PairFlagsMapper().toPairFlags(config.getOauthButton());
        // Each of these three lines wraps a source list in a read-only view. Only the
        // existing-login list further on feeds a getter, isExistingLoginSuppressedOauth.
        newLoginSuppressedOauthList = Collections.unmodifiableList(config.getDomainsForVirgilioApi());
        existingLoginSuppressedOauthList = Collections.unmodifiableList(config.getDomainsForLiberoApi());
        suppressedOauthList = Collections.unmodifiableList(config.getAdDomains());
        // The parser may return null, which is why the field is @Nullable. The unparsed date
        // string is also kept, as agreementVersion.
        issueDate = new LicenseDateMapper().parseLicenseDate(config.getLicenseAgreement().getAgreementDate());
        // The license agreement section fills three URL fields: issueTitle holds the privacy
        // policy URL, issueText the terms of use URL, and issueUrl the changes summary URL.
        issueTitle = config.getLicenseAgreement().getPrivacyPolicyUrl();
        issueText = config.getLicenseAgreement().getTermsOfUseUrl();
        issueUrl = config.getLicenseAgreement().getChangesHighLevelSummaryUrl();
        // Copied unconverted and reported by getOutdatedMailPeriod. It is separate from issueTime,
        // which only setIssueTime changes.
        issueTimeLong = config.getSendingOutdatePeriodS();
        removeAfterSpamEnabled = config.getRemoveAfterSpamEnabled();
        removeAfterSpamGrantedByDefault = config.getRemoveAfterSpamGrantedByDefault();
        removeAfterSpamNewslettersOnly = config.getRemoveAfterSpamNewslettersOnly();
        // These three values come from the AppConfigSource itself, not from its feature set: the
        // config version, the segment name and the condition string.
        configVersion = mailApp.getConfigVersion();
        configProfile = mailApp.getSegment();
        configChecksum = mailApp.getCondS();
        tabsEnabled = config.getReadPushButtonShow();
        cleanMasterUrl = config.getCleanmasterUrl();
        restoreAccessUrl = config.getRestoreAccessUrl();
        // The beta channel flag is copied into bannerEnabled and into betaStateCheckEnabled, so
        // isBannerEnabled and isBetaStateCheckEnabled always agree.
        bannerEnabled = config.getBetaChannelEnabled();
        payFromLetterPlates = new PayFromLetterPlateMapper().toPayFromLetterPlates(config.getPayFromLetterPlates());
        gibddPlateSkin = new GibddPlateSkinMapper().toGibddPlateSkin(config.getGibddPlateSkin());
        safetyVerificationEnabled = config.getSafetyVerificationEnabled();
        recaptchaEnabled = config.getRecaptchaEnabled();
        removeDialogShownInMailView = config.getShowRemoveDialogInMailView();
        // Each PatternMapper.compile call produces its own Pattern. equals and hashCode compare
        // these two by their source text only.
        existingLoginSuppressedOauthPattern = new PatternMapper().compile(config.getAuthFlow().getExistingLoginsSuppressOauth());
        newLoginSuppressedOauthPattern = new PatternMapper().compile(config.getAuthFlow().getNewLoginsSuppressOauth());
        // isPushEnabled is true exactly when this mapped list has at least one entry.
        pushConfigurations = new PushMessageMapper().mapPushMessages(config.getPushTypes());
        actionModeConfig = new ReferenceMapper().toProductConfig(config.getHighlights());
        categoryChangeBehavior = new CategoryChangeBehaviorMapper().toCategoryChangeBehavior(config.getChangeCategory());
        movePushSupported = config.getMovePushProcessingEnabled();
        // The auth flow's OAuth flag fills both amEnabledSettings and metaThreadsOauthEnabled,
        // read by isAmEnabledInSettings and isOAuthEnabled.
        amEnabledSettings = config.getAuthFlow().getOauthEnabled();
        // A third adapter over the mass-operations section supplies the integers returned by
        // getSpecialFolderMassOperationIntegers.
        metaThreadsConfig = new ColorsMapper().mapColors(new ScreenColorsAdapter(config.getMassOperations()));
        // The security settings domains string is used three times: compiled here, compiled again
        // into accountRegexp, and kept raw as mailAppDomain. The two compiled fields are separate
        // Pattern objects built from identical text.
        newLoginOauthPattern = new PatternMapper().compile(config.getSecuritySettingsDomains());
        metaThreadsOauthEnabled = config.getAuthFlow().getOauthEnabled();
        // The auth type preference flag fills both this field and authTypePreferenceEnabled, read
        // by isMetaThreadsTutorialEnabled and isAuthTypePreferenceEnabled.
        metaThreadsTutorialEnabled = config.getAuthTypePreferenceEnabled();
        // The second mapper that receives configProvider. Its ad-slot list is what
        // getSmartTagConfigs returns.
        smartTagConfigs = new AdSlotMapper(configProvider).toAdSlots(config.getAppWallSections());
        linkConfig = new ConfigEntryMapper().toConfigEntry(config.getClicker());
        // The analytics filter mapper takes the whole feature set and returns the pattern list
        // used by getSendHttpRequestAnalyticEventsFilter.
        sendHttpRequestPatterns = new AnalyticEventsFilterMapper().parsePatterns(config);
        // The any-folder mass-operations section feeds four fields. Their getters are
        // isSelectModeEnabled, getFolderSecureMassOperations (primary source),
        // getFolderMassOperations (secondary source) and getFolderMassOperationIntegers.
        selectModeEnabled = config.getMassOperationsAnyFolder().getEnabled();
        selectModeOperation = new MassOperationMapper().toMassOperationConfig(new PrimaryGroupSource(config.getMassOperationsAnyFolder()));
        selectModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new SecondaryGroupSource(config.getMassOperationsAnyFolder()));
        selectModeColors = new ColorsMapper().mapColors(new AccountSettingsAdapter(config.getMassOperationsAnyFolder()));
        // The request-duration analytics flag is kept in sendHttpRequestEnabled and reported by
        // isRequestDurationAnalyticsEnabled.
        sendHttpRequestEnabled = config.getRequestDurationAnalyticsEnabled();
        requestPhonePermissions = config.getRequestPhonePermissions();
        bannerFlag = config.getPushActionIconAllowed();
        // isSendingRetryEnabled reads the amount limit of this object, so the mapper must return a
        // non-null value.
        notificationSmartReplies = new SmartRepliesMapper().toSmartReplies(config.getNotificationSmartReplies());
        // The search mass-operations section feeds four fields. isSwipeEnabled and
        // isSwipeModeEnabled return the flag, and the getDefault* mass-operation getters return
        // the configs and colors built below.
        swipeModeEnabled = config.getMassOperationsSearch().getEnabled();
        swipeModeOperation = new MassOperationMapper().toMassOperationConfig(new FilterItemsAdapter(config.getMassOperationsSearch()));
        swipeModeSecondaryOperation = new MassOperationMapper().toMassOperationConfig(new FilterNoUnreadItemsAdapter(config.getMassOperationsSearch()));
        swipeModeColors = new ColorsMapper().mapColors(new ThemeColorsAdapter(config.getMassOperationsSearch()));
        quickActionsTutorial = new QuickActionsTutorialMapper().toQuickActionsTutorial(config.getQuickActionsTutorial());
        threadViewActionMode = new ThreadViewActionModeMapper().toThreadViewActionMode(config.getThreadViewActionsMode());
        // The action menu settings are keyed by BarPlace, and getPlateBarMap returns this map as
        // built.
        barPlateMap = new BarActionsMapper().mapBarActions(config.getBarActions());
        // The notification filter flag is stored as plateScheduleEnabled and reported by
        // isSenderFiltersEnabled.
        plateScheduleEnabled = config.getNotificationFilterEnabled();
        glideCacheSizeKb = config.getGlideCacheSizeKb();
        // The radars flag fills this field and radarEnabled, so isMetaThreadsSupported and
        // isRadarEnabled always agree.
        metaThreadsLookupEnabled = config.getRadarsEnabled();
        shrinkAttachmentsLimitSizeMb = config.getShrinkAttachmentsLimitSizeMb();
        prefetchAttachmentsLimitSizeMb = config.getPrefetchAttachmentsLimitSizeMb();
        shrinkSoftModePeriodInDays = config.getShrinkSoftModePeriodInDays();
        // The third mapper that receives configProvider, paired with a fresh clock. Its condition
        // comes back from getNotificationPromoRule. The same promo section's enabled flag is
        // stored next and returned by isPromoEnabled.
        plateSchedule = new MuteNotificationPlateFactory(configProvider, new TimeUtils.Clock()).createPlates(config.getNotificationFilterPromo());
        smartRepliesTutorialEnabled = config.getNotificationFilterPromo().getEnabled();
        // The one final field besides mailApp. It is built from the restore-auth-flow section and
        // returned by getThreadListConfig.
        threadListConfig = new ReminderConfigMapper().map(config.getRestoreAuthFlow());
        libverifyPushesPassEnabled = config.getLibverifyPushesPassEnabled();
        packageCheckerItems = new PackageCheckerMapper().toPackageCheckerItems(config.getInstalledPackages());
        agreementUrl = config.getEulaUrl();
        displayModeConfig = new UPlateMapper().map(config.getMenuItemPromo());
        mailCloudSectionEnabled = config.getMailCloudSectionEnabled();
        // The value passes through intValue(), so the long field holds at most the int range of
        // the source. A null from the getter throws a NullPointerException here.
        cloudSpaceSyncPeriodInSeconds = config.getCloudSpaceSyncPeriodInSeconds().intValue();
        // The important-letter reminder section is mapped into the sync config that
        // getReminderConfig returns.
        syncConfig = new QuietHoursMapper().toQuietHours(config.getImportantLetterReminder());
        bonusOfflineSettings = new BonusOfflineSettingsMapper().toBonusOfflineSettings(config.getBonusOffline());
        // The message-from-shortcut section becomes the options returned by getMailToMyselfConfig.
        configOptions = new ParamsMapper().toConfigParams(config.getMessageFromShortcutConfig());
        transactionCategoryMap = new MailItemCategoryMapper().mapCategories(config.getPushCategoryMap());
        linksReplacementRules = new ReplacementRuleMapper().toReplacementRules(config.getLinksReplacementRules());
        mailAppDeepLinks = new DeepLinkMapper().toDeepLinks(config.getMailAppDeepLinks());
        appUpdateConfig = new AppUpdateMapper().toAppUpdateConfig(config.getAppUpdate());
        webViewEventsConfig = new PatternConfigMapper().toPatternConfig(config.getWebviewEvent());
        welcomeLoginScreen = new IconConfigMapper().toIconConfig(config.getWelcomeLoginScreen());
        okHttpNetworkServiceEnabled = config.getOkHttpNetworkServiceEnabled();
        stringsList = config.getLoginSuggestedDomains();
        // Set to a constant rather than read from the source. No other code writes it, so
        // isCrashlyticsConfigFlag always returns false.
        crashlyticsConfigFlag = false;
        // Copied from the ping interval without the seconds conversion applied to the polling
        // period above.
        localPushedFetchPeriodSecondsLong = config.getOkHttpPingInterval();
        cloudSpaceSyncEnabled = config.getShopfullyEnabled();
        serviceEnabled = config.getUseCommonMailList();
        archiveEnabled = config.getUseReferenceTable();
        authTypePreferenceEnabled = config.getAuthTypePreferenceEnabled();
        // The raw trusted URL map, shared with the source and not copied, and returned by
        // getTrustedUrlsMap.
        trustedUrlsMap = config.getTrustedUrls();
        // Stores only the default policy string of the metathreads status section. Per-status
        // answers go through metaThreadMatcher instead.
        metaThreadsStatus = config.getMetathreads().getStatus().getDefaultPolicy();
        mailAppDomain = config.getSecuritySettingsDomains();
        // The unparsed agreement date string, returned by getAgreementVersion even when parsing
        // into issueDate failed.
        agreementVersion = config.getLicenseAgreement().getAgreementDate();
        accountRegexp = new PatternMapper().compile(config.getSecuritySettingsDomains());
        securityPhoneSettingsUrl = config.getSecuritySettingsUrl();
        radarEnabled = config.getRadarsEnabled();
        systemUserAgentUpdateEnabled = config.getEnableSystemUseragentUpdate();
        betaStateCheckEnabled = config.getBetaChannelEnabled();
        referenceTableEnabled = config.getUseReferenceTable();
        imapProfilesUrl = config.getImapRedirect();
    }

    public static MailAppConfiguration createDefault(ConfigProvider configProvider) {
        // Builds an instance from a freshly constructed AppConfigSourceImpl and an empty profile
        // list. Its fields hold whatever that source supplies by itself, mapped exactly as in the
        // main constructor.
        return new MailAppConfiguration(new ru.pelraro.mailapp.AppConfigSourceImpl(), new ArrayList<>(), configProvider);
    }

    @Override
    public String getAgreementVersion() {
        return agreementVersion;
    }

    @Override
    public Pattern getAccountRegexp() {
        return accountRegexp;
    }

    @Override
    public String getSecurityPhoneSettingsUrl() {
        return securityPhoneSettingsUrl;
    }

    @Override
    public boolean isRadarEnabled() {
        return radarEnabled;
    }

    /**
     * Returns systemUserAgentUpdateEnabled, which was read from the same key as
     * metaThreadsEnabledFlag.
     */
    @Override
    public boolean getUserAgentConfig() {
        return systemUserAgentUpdateEnabled;
    }

    @Override
    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    /**
     * Sending is retried when the smart replies allow at least one retry.
     */
    @Override
    public boolean isSendingRetryEnabled() {
        // Any amount limit of zero or below gives false, and a limit of 1 already gives true.
        return notificationSmartReplies.getAmountLimit() > 0;
    }

    @Override
    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    @Override
    public boolean isAuthTypePreferenceEnabled() {
        return authTypePreferenceEnabled;
    }

    @Override
    public boolean isAdClickRestricted() {
        // The configuration has no key for it: ad clicks are not restricted.
        return false;
    }

    @NonNull
    @Override
    public String getDomesticUserAgreementUrl() {
        // The configuration has no key for it: empty, so the about screen keeps the agreement
        // link from its resources.
        return "";
    }

    @Override
    public boolean isFolderClearByMove() {
        // The configuration has no key for it: a folder is cleared by deleting its letters.
        return false;
    }

    @Override
    public boolean isServerLastModifiedIgnored() {
        // The configuration has no key for it: the server's last-modified time is stored.
        return false;
    }

    @Override
    public String getAccountName() {
        // The configuration has no key for it.
        return null;
    }

    @Nullable
    @Override
    public String getAccessKey() {
        // The configuration has no key for it.
        return null;
    }

    @Nullable
    @Override
    public Pattern getHostPattern() {
        // The configuration has no key for it.
        return null;
    }

    @Nullable
    @Override
    public Object getMessageRequestSettings() {
        // The configuration has no key for it.
        return null;
    }

    @Override
    public boolean isAltEmailEnabled() {
        // The configuration has no key for it: alternative addresses are off.
        return false;
    }

    @Override
    public boolean isSetCookiesToWebViewEnabled() {
        // The configuration has no key for it: the web view uses the app-wide session.
        return false;
    }

    @Override
    public int getConnectionClassSamplingPercent() {
        // The configuration has no key for it: no sampling beyond isConnectionClassEnabled.
        return 0;
    }

    @Override
    public boolean isSafetyVerificationFlag() {
        // Shares safetyVerificationEnabled with isSafetyVerificationEnabled.
        return safetyVerificationEnabled;
    }

    @Override
    public boolean isExistingLoginSuppressedOauth() {
        // Decided by whether existingLoginSuppressedOauthList is empty, not by the compiled
        // existing-login pattern. A single entry makes it true.
        return !existingLoginSuppressedOauthList.isEmpty();
    }

    @Override
    public String getCleanMasterUrlValue() {
        // Same field as getCleanMasterUrl.
        return cleanMasterUrl;
    }

    @Override
    public String getRestoreAccessUrlValue() {
        // Same field as getRestoreAccessUrl.
        return restoreAccessUrl;
    }

    @Override
    public String getProvidersInfoValue() {
        // Same field as getProvidersInfo.
        return providersInfo;
    }

    @Override
    public String getMetaThreadsStatus() {
        // The default policy copied from the metathreads status section. It is not resolved
        // through metaThreadMatcher.
        return metaThreadsStatus;
    }

    @Override
    public boolean isLightModeEnabledFlag() {
        // One of three getters that read lightModeEnabled.
        return lightModeEnabled;
    }

    @Override
    public boolean isEditModeTutorialEnabled() {
        // Delegates to the stored tutorial object rather than to a flag of its own.
        return editModeTutorialConfig.isEnabled();
    }

    @Override
    public boolean isCompactLayoutEnabled() {
        // Reads lightModeEnabled, the same field as isLightModeEnabled.
        return lightModeEnabled;
    }

    @Override
    public boolean isMetaThreadsColorsEnabled() {
        // Same field as isMetaThreadsSettingsEnabled. Both come from the calendar thumbnail key of
        // the source.
        return metaThreadsSettingsEnabled;
    }

    @Override
    public String getMailAppDomain() {
        return mailAppDomain;
    }

    @Override
    public boolean isRequestPhonePermissionsEnabled() {
        return requestPhonePermissions;
    }

    @Override
    public boolean isLinkEnabled() {
        // Delegates to the clicker entry's own enabled flag.
        return linkConfig.isEnabled();
    }

    @Override
    public boolean isPushEnabled() {
        // With an empty push type list, for example when the source sends none, this returns
        // false.
        return !pushConfigurations.isEmpty();
    }

    @Override
    public Map<String, String> getTrustedUrlsMap() {
        return trustedUrlsMap;
    }

    @Override
    public boolean isThreadListEnabled() {
        // Reads tabsEnabled, the same field as isTabsEnabled.
        return tabsEnabled;
    }

    @Override
    public boolean isBlockImagesEnabled() {
        // Same field as isMsgBodyAdBlockEnabled.
        return msgBodyAdBlockEnabled;
    }

    @Override
    public boolean isSwipeEnabled() {
        // Same field as isSwipeModeEnabled.
        return swipeModeEnabled;
    }

    @Override
    public boolean isKeyboardFlowEnabled() {
        // Walks through the two-step auth object to its auth variant on every call, so both must
        // be non-null.
        return twoStepAuth.getAuthVariant().isKeyboardOpen();
    }

    @Override
    public String getCodeAuthUrl() {
        return codeAuthUrl;
    }

    @Override
    public boolean isAddContactFooterEnabledFlag() {
        return addContactFooterEnabled;
    }

    @Override
    public String getAdsManagementUrl() {
        // The configuration carries no address for managing ads.
        return null;
    }

    @NonNull
    @Override
    public Collection<String> getAccountManagerDomainsList() {
        // Returns the same stored list as getAccountManagerDomains, typed as a Collection. The
        // @NonNull promise holds only if the source supplied a list.
        return accountManagerDomains;
    }

    @Override
    public boolean isConnectionClassEnabled() {
        // Derived from the sampling period: 0 gives false, 30 gives true, and a negative period
        // also gives false.
        return connectionSamplingPeriodSeconds > 0;
    }

    @Override
    public boolean isMoneyTransferEnabledFlag() {
        return moneyTransferEnabled;
    }

    @Override
    public boolean isStickersEnabled() {
        // True when the mapped sticker list has at least one pack.
        return !stickers.isEmpty();
    }

    @Override
    public boolean isSmartlockEnabledFlag() {
        return smartlockEnabled;
    }

    @Override
    public boolean isDrawerScrollEnabled() {
        // An angle of 0 or below disables scrolling, and any positive angle, for example 15,
        // enables it.
        return drawerScrollAngle > 0;
    }

    @Override
    public List<String> getAdsSubscriptionsList() {
        return adsSubscriptions;
    }

    @Override
    public String getSettingsTitle() {
        // Returns issueTitle, the privacy policy URL, the same value as getPrivacyPolicyUrl.
        return issueTitle;
    }

    @Override
    public long getLocalPushedFetchPeriodSecondsLong() {
        // The ping interval exactly as the source gave it, with no unit conversion.
        return localPushedFetchPeriodSecondsLong;
    }

    @Override
    public boolean isCloudSpaceSyncEnabled() {
        return cloudSpaceSyncEnabled;
    }

    @Override
    public ConfigOptions getMailToMyselfConfig() {
        return configOptions;
    }

    @Override
    public boolean isMetaThreadsSupported() {
        // Reads metaThreadsLookupEnabled, which holds the radars flag.
        return metaThreadsLookupEnabled;
    }

    @Override
    public Configuration.MutableIntegers getSpecialFolderMassOperationIntegers() {
        // The integers built through the color adapter over the mass-operations section.
        return metaThreadsConfig;
    }

    @Override
    public Configuration.CategoryChangeBehavior getCategoryChangeBehavior() {
        return categoryChangeBehavior;
    }

    @Override
    public boolean isAmEnabled() {
        // Returns amEnabled, which holds the auth flow's code-auth flag rather than the account
        // manager enable flag.
        return amEnabled;
    }

    @Override
    public boolean isMovePushSupported() {
        return movePushSupported;
    }

    @Override
    public Pattern getNewLoginOauthPattern() {
        // Compiled from the security settings domains, as is getAccountRegexp, but the two return
        // separate Pattern objects.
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
    public Configuration.MassOperationConfig getFolderSecureMassOperations() {
        // From the primary source over the any-folder mass-operations section.
        return selectModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getFolderMassOperations() {
        // From the secondary source over the any-folder mass-operations section.
        return selectModeSecondaryOperation;
    }

    @Override
    public Configuration.MutableIntegers getFolderMassOperationIntegers() {
        // The color integers built from the any-folder mass-operations section.
        return selectModeColors;
    }

    @Override
    public boolean isRequestDurationAnalyticsEnabled() {
        return sendHttpRequestEnabled;
    }

    @Override
    public boolean isSwipeModeEnabled() {
        return swipeModeEnabled;
    }

    @Override
    public boolean isAmEnabledInSettings() {
        // Holds the same OAuth flag that isOAuthEnabled reports.
        return amEnabledSettings;
    }

    @Override
    public Configuration.MassOperationConfig getDefaultSecureMassOperations() {
        // Built through the filter items adapter over the search mass-operations section.
        return swipeModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getDefaultMassOperations() {
        // Built through the no-unread adapter over the search mass-operations section.
        return swipeModeSecondaryOperation;
    }

    @Override
    public Configuration.MutableIntegers getDefaultMassOperationIntegers() {
        // The color integers built from the search mass-operations section.
        return swipeModeColors;
    }

    @Override
    public Map<String, String> getSegments() {
        // The segment map exactly as the source returned it, with no copy.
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
        // The source object itself, not a copy. It is the one reference this snapshot keeps back
        // to where its values came from.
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
        // The list exactly as passed to the constructor. For createDefault it is an empty
        // ArrayList.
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
        // Same field as isSmartlockEnabledFlag.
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
        // The polling period after IntervalMapper converted it to seconds.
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
    public String getImapProfilesUrl() {
        // Returns the IMAP redirect value, the same as getBehaviorName.
        return imapProfilesUrl;
    }

    @Override
    public boolean isSearchHistoryEnabled() {
        return searchHistoryEnabled;
    }

    @Override
    public int getConnectionSamplingPeriodSeconds() {
        // The raw period. isConnectionClassEnabled is derived from it.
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
    public Configuration.ScheduleSettings getScheduleSettings() {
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

    @Override
    public boolean hasSoundKeys() {
        // False when the mapped set of enabled sounds is empty.
        return !soundKeys.isEmpty();
    }

    @Override
    public int getDrawerScrollAngle() {
        // The raw angle. isDrawerScrollEnabled compares it with zero.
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
        // 0 until setIssueTime is called.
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

    /**
     * The only method that changes the object after construction. issueTime is part of equals and
     * hashCode, so calling it on an instance already used as a key in a hash-based collection
     * leaves that instance filed under its old hash.
     */
    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    @Override
    @NonNull
    public Collection<String> getNewApiConfig() {
        // Returns the upper-cased collection the mapper built. The @NonNull promise relies on that
        // mapper.
        return newApiConfig;
    }

    @Override
    public List<MailItemTransactionCategory> getTransactionCategories() {
        // The mapped search categories. toString joins them with commas.
        return transactionCategoriesForSearch;
    }

    @Override
    public Set<String> getEnabledAssertions() {
        // Hands out the stored HashSet itself, so the copy made in the constructor is what callers
        // see.
        return enabledAssertions;
    }

    @Override
    public List<Configuration.LowerCaseKey> getSystemNotificationsInappropriateManufacturers() {
        return notificationSettingsManufacturers;
    }

    @Override
    public Map<String, Pattern> getTrustedUrlsMapView() {
        // The compiled view of the trusted URL map. getTrustedUrlsMap returns the raw strings.
        return trustedUrls;
    }

    @Override
    public boolean isTrustedUrlsLoadingViewEnabled() {
        return trustedUrlsLoadingViewEnabled;
    }

    @Override
    public List<github.ankushsachdeva.emojicon.StickerPack> getStickers() {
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

    @Override
    public long getServerQuotationTrashold() {
        // The stored int, widened to long.
        return serverQuotationTrashold;
    }

    @Override
    public boolean isMetaThreadsTutorialEnabled() {
        // Reads metaThreadsTutorialEnabled, which holds the auth type preference flag, the same as
        // isAuthTypePreferenceEnabled.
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
    public Configuration.EditableCounts getAppSettingsSyncIntervals() {
        // The integer values wrapped from the app sync section.
        return editableCounts;
    }

    @Override
    public List<Pattern> getSendHttpRequestAnalyticEventsFilter() {
        return sendHttpRequestPatterns;
    }

    @Override
    public boolean isSenderFiltersEnabled() {
        // Returns plateScheduleEnabled, filled from the notification filter flag.
        return plateScheduleEnabled;
    }

    @Override
    public boolean isBetaStateCheckEnabled() {
        return betaStateCheckEnabled;
    }

    @Override
    public boolean isReferenceTableEnabled() {
        return referenceTableEnabled;
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    @Override
    public List<DistributorInfo> getUnmodifiableAccountPlates() {
        // Wraps the stored list in a fresh read-only view on each call. The view reflects the
        // stored list, and writes through it throw UnsupportedOperationException.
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
        // Returns the value that passed through intValue() in the constructor.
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
        // The security settings URL, the same text as getSecurityPhoneSettingsUrl.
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
        // LongSparseArray.get returns null for a folder id with no entry, which is why the method
        // is @Nullable.
        return metaThreadColors.get(folderId);
    }

    @Override
    public Configuration.MetaThreadStatus getMetaThreadStatus(@NonNull String status) {
        // Resolved on each call through the matcher built from the metathreads section. Callers
        // must pass a non-null status.
        return metaThreadMatcher.resolveStatus(status);
    }

    @Override
    public List<Long> getMetaThreadsFolderIds() {
        return metaThreadsFolderIds;
    }

    @Override
    public boolean isNewMailsMarkerEnabled() {
        // Reports the metathreads new-counter flag.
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
    public Configuration.MassOperationConfig getSpecialFolderSecureMassOperations() {
        return editModeOperation;
    }

    @Override
    public Configuration.MassOperationConfig getSpecialFolderMassOperations() {
        return editModeSecondaryOperation;
    }

    @Override
    public List<Long> getMassOperationsSpecialFolderIds() {
        // The read-only view made over the mass-operations folder list.
        return metaThreadIds;
    }

    @Override
    @Nullable
    public Date getIssueDate() {
        // Date is mutable, so a clone is returned to keep callers from changing the stored
        // agreement date. Null passes through when parsing failed.
        return issueDate != null ? (Date) issueDate.clone() : null;
    }

    @Override
    public String getTermsOfUseUrl() {
        // The terms of use URL from the license agreement section.
        return issueText;
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return issueTitle;
    }

    @Override
    public String getHereUrl() {
        // The changes summary URL from the license agreement section.
        return issueUrl;
    }

    @Override
    public long getOutdatedMailPeriod() {
        // The sending outdate period, in the unit the source uses.
        return issueTimeLong;
    }

    @Override
    public List<String> getStringsList() {
        // The suggested login domains list as the source returned it.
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
        // Always false, because the constructor sets the field to a constant and nothing writes it
        // afterwards.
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
        // TextUtils.isEmpty treats null and an empty string alike, so either one gives false.
        return !TextUtils.isEmpty(codeAuthUrl);
    }

    @Override
    public Pattern getNewLoginSuppressedOauth() {
        // Returns the same Pattern as getNewLoginSuppressedOauthPattern.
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
    public ru.pelraro.logic.plates.PlateCondition getNotificationPromoRule() {
        return plateSchedule;
    }

    @Override
    public boolean isPromoEnabled() {
        // The enabled flag of the notification filter promo, the same section that built
        // getNotificationPromoRule.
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
    public Configuration.SyncConfig getReminderConfig() {
        return syncConfig;
    }

    @Override
    public boolean equals(Object o) {
        // Fast path for comparing an instance with itself.
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes, so an instance never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MailAppConfiguration that = (MailAppConfiguration) o;

        // Any single differing field returns false at once. Object fields below are dereferenced
        // without null checks, except cleanMasterUrl, restoreAccessUrl and jsonRepresentation, so
        // the constructor's mappers must have produced non-null values.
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
        // Relies on the AmpConfig type's own equals.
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
        // Two snapshots that differ only in the value given to setIssueTime compare unequal.
        if (issueTime != that.issueTime) {
            return false;
        }
        if (submitFormEnabled != that.submitFormEnabled) {
            return false;
        }
        // Collections compare element by element through their own equals, so the plates,
        // resources and categories must implement equals themselves.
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
        // Null-safe comparison: two null URLs are equal, and a null and a non-null URL are not.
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
        // Pattern does not override equals, so the compiled patterns are compared by the regular
        // expression text they were built from.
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

        // Null-safe final check. Both null counts as equal.
        return jsonRepresentation != null ? jsonRepresentation.equals(that.jsonRepresentation) : that.jsonRepresentation == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold, starting from the plates' hash. Each line below multiplies
        // the running result by 31 and adds the next field's hash.
        int result = plates.hashCode();
        result = 31 * result + stringResources.hashCode();
        result = 31 * result + drawableResources.hashCode();
        result = 31 * result + adsManagement.hashCode();
        result = 31 * result + bandwidthConstants.hashCode();
        result = 31 * result + transactionCategoriesForSearch.hashCode();
        result = 31 * result + schedule.hashCode();
        result = 31 * result + enabledAssertions.hashCode();
        result = 31 * result + trustedUrls.hashCode();
        // Booleans contribute 1 for true and 0 for false.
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
        // Folds the 64-bit value into an int by XOR-ing its high half into its low half. For
        // example, 0x100000002L becomes 0x100000003, and the cast keeps 3.
        result = 31 * result + (int) (issueTime ^ (issueTime >>> 32));
        // A null jsonRepresentation contributes 0.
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
        // Hashes the patterns' source text, matching how equals compares them.
        result = 31 * result + existingLoginSuppressedOauthPattern.pattern().hashCode();
        result = 31 * result + newLoginSuppressedOauthPattern.pattern().hashCode();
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
        // Same 64-bit fold as for issueTime, applied to the sync period.
        result = 31 * result + (int) (cloudSpaceSyncPeriodInSeconds ^ (cloudSpaceSyncPeriodInSeconds >>> 32));
        result = 31 * result + linksReplacementRules.hashCode();
        result = 31 * result + mailAppDeepLinks.hashCode();
        result = 31 * result + bonusOfflineSettings.hashCode();
        result = 31 * result + appUpdateConfig.hashCode();
        result = 31 * result + (crashlyticsEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints a chosen subset of the fields under labels carrying an m prefix. Lists such as
        // the manufacturers, analytic filters, replacement rules and deep links go through
        // Arrays.toString of toArray, and the transaction categories are joined with commas. Some
        // entries are read through their getters rather than the fields.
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
