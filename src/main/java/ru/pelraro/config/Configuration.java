/*
 * Declares the read-only view of the app's remote configuration: feature flags, URLs, patterns and
 * nested settings, plus the small value types, enums and nested interfaces that those getters
 * return. Most value classes take all their values in the constructor and then only hand them back
 * through getters; MutableIntegers is the only one with setters. Several helpers turn
 * configuration strings into enum constants. Some upper-case the string for valueOf, which throws
 * on an unknown name. Others scan the constants and return null or a default when nothing matches.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.AppUpdateRule;
import ru.pelraro.logic.appupdates.AppUpdateRuleType;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.DistributorInfo;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.plates.PlateCondition;
import ru.pelraro.mailapp.AppConfigSource;
import ru.pelraro.ui.auth.welcome.IconType;
import ru.pelraro.ui.fragments.mailbox.ActionMenu;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.connection_class.ConnectionClassConfig;

public interface Configuration {
    long getOutdatedMailPeriod();

    boolean isSafetyVerificationFlag();

    boolean isExistingLoginSuppressedOauth();

    String getCleanMasterUrlValue();

    String getRestoreAccessUrlValue();

    List<SmartTagConfig> getSmartTagConfigs();

    boolean isSafetyVerificationEnabled();

    boolean isRemoveDialogShownInMailView();

    Pattern getExistingLoginSuppressedOauthPattern();

    Pattern getNewLoginSuppressedOauthPattern();

    IconConfig getWelcomeLoginConfig();

    AppConfigSource getMailApp();

    List<Pair<ConfigurationType, ProfileReference>> getConfigurations();

    List<PushConfiguration> getPushConfigurations();

    MutableIntegers getSpecialFolderMassOperationIntegers();

    CategoryChangeBehavior getCategoryChangeBehavior();

    boolean isAmEnabled();

    boolean isLightModeEnabled();

    boolean isPersonalDataProcessingDenialVisible();

    ToggleFlags getToggleFlags();

    long getIssueTime();

    AmpConfig getAmpConfig();

    boolean isWebviewMixedSourcesEnabled();

    List<DistributorInfo> getUnmodifiableAccountPlates();

    String getProvidersInfoValue();

    boolean isUsingJsCalculatedHeight();

    boolean isMetaThreadsEnabled();

    boolean isRecaptchaEnabled();

    boolean isMovePushSupported();

    boolean isAllowedRegistrationWithoutPhone();

    String getMetaThreadsStatus();

    boolean isMetaThreadsEnabledFlag();

    boolean isLightModeEnabledFlag();

    boolean isEditModeTutorialEnabled();

    List<PayFromLetterPlate> getPayFromLetterPlates();

    GibddPlateSkin getGibddPlateSkin();

    List<Long> getMetaThreadsFolderIds();

    boolean isCompactLayoutEnabled();

    boolean isMetaThreadsColorsEnabled();

    boolean isMetaThreadsBoldDomainsEnabled();

    boolean isNewMailsMarkerEnabled();

    boolean isSubmitFormEnabled();

    boolean isOAuthEnabled();

    MassOperationConfig getSpecialFolderMassOperations();

    MassOperationConfig getSpecialFolderSecureMassOperations();

    List<Long> getMassOperationsSpecialFolderIds();

    String getMailAppDomain();

    Map<String, String> getSegments();

    String getBehaviorName();

    String getImapProfilesUrl();

    String getConfigVersion();

    String getConfigChecksum();

    String getConfigProfile();

    List<PackageCheckerItem> getPackageCheckerItems();

    TransactionCategoryMap getTransactionCategoryMap();

    WebViewEventsConfig getWebViewEventsConfig();

    boolean isOkHttpNetworkServiceEnabled();

    long getLocalPushedFetchPeriodSecondsLong();

    boolean isCloudSpaceSyncEnabled();

    boolean isBackendQuoteEnabled();

    long getServerQuotationTrashold();

    boolean isRequestPhonePermissionsEnabled();

    boolean isRequestPhonePermissions();

    ActionModeConfig getActionModeConfig();

    QuickActionsTutorial getQuickActionsTutorial();

    EditModeTutorial getEditModeTutorial();

    EditableCounts getAppSettingsSyncIntervals();

    List<Pattern> getSendHttpRequestAnalyticEventsFilter();

    boolean isSmartReplyEnabled();

    int getShrinkAttachmentsLimitSizeMb();

    int getPrefetchAttachmentsLimitSizeMb();

    int getShrinkSoftModePeriodInDays();

    String getAgreementUrl();

    int getGlideCacheSizeKb();

    DisplayModeConfig getDisplayModeConfig();

    boolean isMailCloudSectionEnabled();

    long getCloudSpaceSyncPeriodInSeconds();

    CommonFlags getBonusOfflineSettings();

    AppUpdateConfig getAppUpdateInfo();

    Pattern getNewLoginSuppressedOauth();

    LinkConfig getLinkConfig();

    boolean isLinkEnabled();

    MassOperationConfig getFolderMassOperations();

    MassOperationConfig getFolderSecureMassOperations();

    MutableIntegers getFolderMassOperationIntegers();

    boolean isPushEnabled();

    Map<String, String> getTrustedUrlsMap();

    boolean isThreadListEnabled();

    boolean isBlockImagesEnabled();

    NotificationSmartReplies getNotificationSmartReplies();

    TwoStepAuth getTwoStepAuth();

    boolean isSwipeEnabled();

    boolean isKeyboardFlowEnabled();

    MassOperationConfig getDefaultMassOperations();

    MassOperationConfig getDefaultSecureMassOperations();

    MutableIntegers getDefaultMassOperationIntegers();

    ThreadViewActionMode getThreadViewActionMode();

    Map<BarPlace, ActionMenuConfig> getPlateBarMap();

    boolean isMailCloudEnabled();

    PlateCondition getNotificationPromoRule();

    boolean isPromoEnabled();

    ThreadListConfig getThreadListConfig();

    boolean isLibverifyPushesPassEnabled();

    SyncConfig getReminderConfig();

    ConfigOptions getMailToMyselfConfig();

    String getCodeAuthUrl();

    boolean isCodeAuthEnabled();

    boolean isSmartlockEnabled();

    boolean isAmEnabledFlag();

    boolean isAddContactFooterEnabledFlag();

    List<String> getAccountManagerDomains();

    List<String> getAccountTypesForSuggests();

    int getLocalPushedFetchPeriodSeconds();

    boolean isUnsubscribeEnabled();

    boolean isCounterBadgeEnabled();

    boolean isCheckFacebookInstalled();

    boolean isCrashlyticsEnabledFlag();

    boolean isCrashlyticsEnabled();

    boolean isResourcesOverridden();

    boolean isAddContactFooterEnabled();

    boolean isWebViewUseMixedSources();

    /**
     * Never null, so callers can iterate the rules at once. Each RuleConfig in turn gives a
     * non-null name, values map, condition list and target.
     */
    @NonNull
    List<RuleConfig> getLinksReplacementRules();

    /**
     * Never null. Each PatternConfig pairs a compiled Pattern with a non-null name and values map.
     */
    @NonNull
    List<PatternConfig> getMailAppDeepLinks();

    Collection<Plate> getPlates();

    Collection<StringResEntry> getStrings();

    Collection<DrawableResEntry> getDrawables();

    boolean isLibverifyEnabled();

    AdsManagement getAdsManagement();

    String getAdsManagementUrl();

    boolean isMsgBodyAdBlockEnabled();

    /**
     * Never null, unlike getAccountManagerDomains, whose list carries no annotation.
     */
    @NonNull
    Collection<String> getAccountManagerDomainsList();

    int getConnectionSamplingPeriodSeconds();

    ConnectionClassConfig getBandwidthConstants();

    boolean isConnectionClassEnabled();

    List<MailItemTransactionCategory> getTransactionCategories();

    boolean isUserDataRefreshEnabled();

    boolean isShrinkEnabled();

    ScheduleSettings getScheduleSettings();

    boolean isMoneyTransferEnabled();

    String getMinSupportedSbrowserVersion();

    Set<String> getEnabledAssertions();

    List<LowerCaseKey> getSystemNotificationsInappropriateManufacturers();

    Map<String, Pattern> getTrustedUrlsMapView();

    boolean isTrustedUrlsLoadingViewEnabled();

    boolean isCloudUploadEnabled();

    boolean isMoneyTransferEnabledFlag();

    boolean isRealSelectAllEnabled();

    boolean isStickersEnabled();

    /**
     * Typed with the sticker pack class of the emojicon library, written with its full name
     * because it is not imported.
     */
    List<github.ankushsachdeva.emojicon.StickerPack> getStickers();

    DKIMWarning getDkimWarning();

    String getDefaultDkimMoreUrl();

    /**
     * Holds SoundKey constants; SoundKey.findByKey is the way from a configuration key string to
     * one of them.
     */
    Collection<SoundKey> getSoundKeys();

    boolean hasSoundKeys();

    boolean isSmartlockEnabledFlag();

    int getDrawerScrollAngle();

    boolean isDrawerScrollEnabled();

    String getProvidersInfo();

    /**
     * Resolves the meta-thread status for one account, identified by its non-null e-mail, as one
     * of the three MetaThreadStatus constants.
     */
    MetaThreadStatus getMetaThreadStatus(@NonNull String email);

    /**
     * Returns null when the folder id has no colour pair. Callers must check before reading
     * getFirst and getSecond, or they get a NullPointerException.
     */
    @Nullable
    IntPair getMetaThreadColors(long folderId);

    List<String> getAdsSubscriptionsList();

    /**
     * May return null, so callers must check it before formatting or comparing.
     */
    @Nullable
    Date getIssueDate();

    String getSettingsTitle();

    String getCleanMasterUrl();

    String getRestoreAccessUrl();

    boolean isRemoveAfterSpamEnabled();

    boolean isRemoveAfterSpamGrantedByDefault();

    boolean isRemoveAfterSpamNewslettersOnly();

    boolean isMetaThreadsSupported();

    Pattern getNewLoginOauthPattern();

    boolean isSelectModeEnabled();

    boolean isRequestDurationAnalyticsEnabled();

    boolean isSwipeModeEnabled();

    boolean isAmEnabledInSettings();

    boolean isBannerFlag();

    boolean isSearchHistoryEnabled();

    boolean isLogsInCrashReportEnabled();

    boolean isMailboxSyncEnabled();

    boolean isFirebasePerformanceEnabled();

    /**
     * Upper-case names of the requests and transport strategies that go through the new API.
     */
    @NonNull
    Collection<String> getNewApiConfig();

    boolean isMetaThreadsTutorialEnabled();

    boolean isSenderFiltersEnabled();

    boolean isBetaStateCheckEnabled();

    boolean isReferenceTableEnabled();

    boolean isMetaThreadsSettingsEnabled();

    String getHelpUrl();

    boolean isBannerEnabled();

    boolean isEditModeEnabled();

    String getTermsOfUseUrl();

    String getPrivacyPolicyUrl();

    /**
     * Address of the summary of the agreement changes.
     */
    String getHereUrl();

    /**
     * The agreement date as configured; the accepted version is stored as this text.
     */
    String getAgreementVersion();

    /**
     * Logins that the phone security settings apply to.
     */
    Pattern getAccountRegexp();

    String getSecurityPhoneSettingsUrl();

    boolean isRadarEnabled();

    /**
     * Whether the web views take the system user agent when it changes.
     */
    boolean getUserAgentConfig();

    List<String> getStringsList();

    boolean isTabsEnabled();

    boolean isCrashlyticsConfigFlag();

    boolean isServiceEnabled();

    boolean isSendingRetryEnabled();

    boolean isArchiveEnabled();

    boolean isAuthTypePreferenceEnabled();

    /**
     * Whether taps on ad banners are held back unless the feature toggles allow them.
     */
    boolean isAdClickRestricted();

    /**
     * The user agreement address for domestic users; empty keeps the link from the resources.
     */
    @NonNull
    String getDomesticUserAgreementUrl();

    /**
     * Whether clearing a folder moves its letters to the trash instead of deleting them locally.
     */
    boolean isFolderClearByMove();

    /**
     * Whether the meta-thread check leaves the folder's stored last-modified time as it is.
     */
    boolean isServerLastModifiedIgnored();

    String getAccountName();

    @Nullable
    String getAccessKey();

    @Nullable
    Pattern getHostPattern();

    /**
     * Settings handed to the message request; it sends nothing from them.
     */
    @Nullable
    Object getMessageRequestSettings();

    /**
     * Whether the e-mail check also reports the alternative addresses as offered.
     */
    boolean isAltEmailEnabled();

    /**
     * Whether the web view gets the account's cookies on its own instead of the app-wide session.
     */
    boolean isSetCookiesToWebViewEnabled();

    /**
     * Share of sessions, in percent, that measure the connection class; 0 for none.
     */
    int getConnectionClassSamplingPercent();

    /**
     * Declaration order fixes ordinal() and compareTo for these constants. Inserting a constant in
     * the middle would change both for any code that stores or compares them.
     */
    enum AdsManagement {
        NONE,
        CAN_DISABLE,
        CAN_BUY_SUBSCRIPTION
    }

    /**
     * Scheduling settings: an enabled flag, the name of the default tab, and a default delay
     * returned as a long count of minutes.
     */
    interface ScheduleSettings {
        boolean isEnabled();

        String getDefaultTabName();

        long getDefaultDelayMinutes();
    }

    enum DKIMWarning {
        OFF,
        FAIL_ONLY,
        NOT_PASS
    }

    /**
     * Each constant carries the lower-case key it is stored under in the JSON configuration.
     * getKey returns that key, and findByKey maps it back to the constant.
     */
    enum SoundKey {

        ERROR("error"),
        SEND("send"),
        SPAM("spam"),
        REMOVE("remove"),
        SELECT("select");

        /**
         * Set once per constant by the constructor, and compared exactly by findByKey.
         */
        private final String mJsonKey;

        SoundKey(String jsonKey) {
            mJsonKey = jsonKey;
        }

        public String getKey() {
            return mJsonKey;
        }

        /**
         * A linear scan over all five constants with an exact, case-sensitive equals. For example,
         * "send" gives SEND, but "Send" or an unknown key gives null, which callers must handle.
         */
        @Nullable
        public static SoundKey findByKey(@NonNull String key) {
            for (SoundKey soundKey : SoundKey.values()) {
                if (soundKey.getKey().equals(key)) {
                    return soundKey;
                }
            }
            return null;
        }
    }

    /**
     * The three outcomes that getMetaThreadStatus can return for an account.
     */
    enum MetaThreadStatus {
        FORCE_ENABLED,
        FORCE_DISABLED,
        USE_UI_FLAG;
    }

    /**
     * Classes nested in an interface are implicitly public and static, so this and the other
     * holders below are built with new Configuration.NamedPair(...) and need no outer instance.
     * The first string is exposed as the feature id and the second as the title, and both are
     * fixed at construction.
     */
    class NamedPair {
        private final String first;
        private final String second;

        @NonNull
        public String getFeatureId() {
            return first;
        }

        @NonNull
        public String getTitle() {
            return second;
        }

        public NamedPair(@NonNull String firstValue, @NonNull String secondValue) {
            this.first = firstValue;
            this.second = secondValue;
        }
    }

    /**
     * An enabled flag, a host and a path, all fixed by the constructor and held in final fields.
     */
    class ServerConfig {

        private final boolean mEnabled;
        private final String mHost;
        private final String mPath;

        public ServerConfig(boolean enabled,
                            String host,
                            String path
        ) {
            mEnabled = enabled;
            mHost = host;
            mPath = path;
        }
    }

    /**
     * Normalises a string to lower case so that keys compare without regard to case. For example,
     * "Samsung" and "SAMSUNG" both become "samsung", are equal and share a hash, so either one
     * matches in a set, a map or List.contains.
     */
    class LowerCaseKey {
        private final String value;

        public LowerCaseKey(@NonNull String from) {
            // The fixed English locale keeps the result independent of the device language; under
            // a Turkish locale, for example, "I" would lower to a dotless i. A null argument
            // throws NullPointerException here.
            value = from.toLowerCase(Locale.ENGLISH);
        }

        @NonNull
        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // The same instance short-circuits to true before any field is read.
            if (this == o) {
                return true;
            }
            // The check compares exact classes, so an instance of a subclass is never equal to a
            // plain LowerCaseKey.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            LowerCaseKey that = (LowerCaseKey) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            // Hashes only the normalised value, matching equals, so equal keys land in the same
            // hash bucket.
            return Objects.hash(value);
        }
    }

    /**
     * Describes how an icon is shown: whether it is visible, whether it animates, and which
     * IconType it uses. All three are fixed at construction.
     */
    class IconConfig {
        private final boolean mVisible;
        private final boolean mAnimated;
        private final IconType mIconType;

        public IconConfig(boolean visible, boolean animated, IconType iconType) {
            mVisible = visible;
            mAnimated = animated;
            mIconType = iconType;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public boolean isAnimated() {
            return mAnimated;
        }

        public IconType getIconType() {
            return mIconType;
        }
    }

    /**
     * Settings for one feature: an on/off flag, a numeric limit, an agreement URL, a feedback URL
     * and three separate switches for where the feature is promoted.
     */
    interface CommonFlags {
        boolean isEnabled();

        int getLimit();

        String getAgreementURL();

        String getFeedbackUrl();

        boolean isPromoteInToolbarEnabled();

        boolean isPromoteWithPromoViewEnabled();

        boolean isPromoteWithStarInSidebarEnabled();
    }

    /**
     * The tutorial form returned by EditModeTutorial.getType.
     */
    enum EditModeTutorialType {
        SLIDE,
        LIST
    }

    /**
     * The list style returned by EditModeTutorialListProvider.getListType.
     */
    enum EditModeTutorialListType {
        PULSAR,
        ICON
    }

    /**
     * An immutable pair of ints. getMetaThreadColors returns one per folder, or null.
     */
    class IntPair {

        private final int first;
        private final int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }
    }

    /**
     * Update rule applied when the version code (for a date rule, the days since the new version)
     * lies between minCode and maxCode; startTime holds the days between two showings of the update
     * dialog and endTime the most times it is shown.
     */
    class AppUpdateInfo implements AppUpdateRule {
        private final String version;
        private final AppUpdateRuleType ruleType;
        private final AppUpdateFlowType flowType;
        private final long startTime;
        private final long endTime;
        private final int minCode;
        private final int maxCode;

        /**
         * ruleType may be null and flowType may not. All seven values are stored exactly as given,
         * with no adjustment or validation.
         */
        public AppUpdateInfo(String version,
                             @Nullable AppUpdateRuleType ruleType,
                             @NonNull AppUpdateFlowType flowType,
                             long startTime,
                             long endTime,
                             int minCode,
                             int maxCode) {
            this.version = version;
            this.ruleType = ruleType;
            this.flowType = flowType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.minCode = minCode;
            this.maxCode = maxCode;
        }

        /**
         * The version string serves as the rule's name, so two rules built for the same version
         * report the same name.
         */
        @Override
        public String getRuleName() {
            return version;
        }

        @Override
        @Nullable
        public AppUpdateRuleType getRuleType() {
            return ruleType;
        }

        @Override
        @NonNull
        public AppUpdateFlowType getFlowType() {
            return flowType;
        }

        @Override
        public long getStartTimeMillis() {
            return startTime;
        }

        @Override
        public long getEndTimeMillis() {
            return endTime;
        }

        /**
         * getMinValue and getMaxValue hand out minCode and maxCode, the bounds described in the
         * class comment.
         */
        @Override
        public int getMinValue() {
            return minCode;
        }

        @Override
        public int getMaxValue() {
            return maxCode;
        }
    }

    class ThreadListConfig {
        private final int enabledFlag;
        private final List<Integer> ids;
        private final boolean compactMode;
        private final boolean expanded;
        private final int limit;

        public ThreadListConfig(int enabled, List<Integer> iconIds, boolean mode, boolean isExpanded, int sortOrder) {
            enabledFlag = enabled;
            ids = iconIds;
            compactMode = mode;
            expanded = isExpanded;
            limit = sortOrder;
        }

        public boolean isCompactMode() {
            return compactMode;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public int getLimit() {
            return enabledFlag;
        }

        public List<Integer> getIds() {
            return ids;
        }

        public int getSortOrder() {
            return limit;
        }
    }

    /**
     * Retry, batch and paging figures plus the next and last sync times. All are set by the
     * constructor and read back only through getters.
     */
    class SyncConfig {
        private final int retryCount;
        private final int maxRetries;
        private final int batchSize;
        private final int pageSize;
        private boolean enabled;
        private long nextSyncTime;
        private long lastSyncTime;

        public SyncConfig(boolean enabled, int retryCount, int maxRetries, int batchSize, int pageSize, long nextSyncTime, long lastSyncTime) {
            this.enabled = enabled;
            this.retryCount = retryCount;
            this.maxRetries = maxRetries;
            this.batchSize = batchSize;
            this.pageSize = pageSize;
            this.nextSyncTime = nextSyncTime;
            this.lastSyncTime = lastSyncTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public long getNextSyncTime() {
            return nextSyncTime;
        }

        public long getLastSyncTime() {
            return lastSyncTime;
        }
    }

    /**
     * GibddPlateSkin.from is the way configuration strings become constants here.
     */
    enum GibddPlateSkin {
        COMPACT,
        EXTENDED;

        public static GibddPlateSkin from(@NonNull String name) {
            // Upper-cases with Locale.ENGLISH before valueOf, so "compact" and "Compact" both give
            // COMPACT. Any other name throws IllegalArgumentException, and a null name throws
            // NullPointerException.
            return GibddPlateSkin.valueOf(name.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Describes category changing: one set of ViewType for the plate presentation, one for the
     * dots presentation, an enabled flag, and the categories on offer.
     */
    interface CategoryChangeBehavior {

        enum ViewType {
            PLATE,
            DOTS
        }

        Set<ViewType> getPlateViewTypes();

        Set<ViewType> getDotsViewTypes();

        boolean isChangeEnabled();

        List<MailItemTransactionCategory> getCategories();

    }

    /**
     * Holds three tiers of menu actions. The constructor stores the caller's own lists, not
     * copies, so later changes to those lists show through the getters.
     */
    class ActionMenuConfig {
        @NonNull
        private final List<ActionMenu.Action> primaryActions;
        @NonNull
        private final List<ActionMenu.Action> secondaryActions;
        @NonNull
        private final List<ActionMenu.Action> overflowActions;

        public ActionMenuConfig(@NonNull List<ActionMenu.Action> primary,
                                @NonNull List<ActionMenu.Action> secondary,
                                @NonNull List<ActionMenu.Action> overflow) {
            primaryActions = primary;
            secondaryActions = secondary;
            overflowActions = overflow;
        }

        @NonNull
        public List<ActionMenu.Action> getPrimaryActions() {
            return primaryActions;
        }

        @NonNull
        public List<ActionMenu.Action> getSecondaryActions() {
            return secondaryActions;
        }

        @NonNull
        public List<ActionMenu.Action> getOverflowActions() {
            return overflowActions;
        }
    }

    /**
     * A link with an enabled flag, a URL and a title, all fixed at construction.
     */
    class LinkConfig {
        private final boolean enabled;
        private final String url;
        private final String title;

        public LinkConfig(boolean enabled,
                          String url,
                          String title) {
            this.enabled = enabled;
            this.url = url;
            this.title = title;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Maps integer category ids to categories in a SparseArray, which avoids boxing the int keys.
     */
    class TransactionCategoryMap {
        private final SparseArray<MailItemTransactionCategory> categories;

        public TransactionCategoryMap(final SparseArray<MailItemTransactionCategory> categories) {
            this.categories = categories;
        }

        /**
         * SparseArray.get returns null for an id with no entry, so an unknown id yields null
         * rather than an exception.
         */
        public MailItemTransactionCategory getCategory(int id) {
            return categories.get(id);
        }
    }

    /**
     * The enabled flag together with the ordered list of update rules checked against the app
     * version.
     */
    class AppUpdateConfig {
        private final boolean enabled;
        private final List<AppUpdateRule> updates;

        public AppUpdateConfig(boolean enabled, List<AppUpdateRule> updates) {
            this.enabled = enabled;
            this.updates = updates;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public List<AppUpdateRule> getRules() {
            return updates;
        }

        /**
         * Two configs are equal when the flag matches and the lists are equal element by element
         * in the same order. AppUpdateInfo does not override equals, so rules of that type match
         * only when they are the same instances.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AppUpdateConfig that = (AppUpdateConfig) o;
            return enabled == that.enabled &&
                    Objects.equals(updates, that.updates);
        }

        /**
         * Hashes the same two fields that equals compares, which keeps the equals and hashCode
         * contract.
         */
        @Override
        public int hashCode() {
            return Objects.hash(enabled, updates);
        }
    }

    /**
     * Three switches for the edit-mode tutorial slide, returned by EditModeTutorial.getFlags.
     */
    interface TutorialFlags {
        boolean isAddPulsarOnEditModeTutorialSlide();

        boolean isAddCloseOnEditModeTutorialSlide();

        boolean isCloseOnClickEverywhereInEditModeTutorialSlide();
    }

    /**
     * A display name paired with an application package name. Being Serializable, it can be stored
     * or passed inside serialized data.
     */
    class PackageCheckerItem implements Serializable {
        /**
         * The fixed serialVersionUID keeps serialized instances readable as long as the field
         * layout is unchanged. Changing the fields without changing this value breaks reading old
         * data.
         */
        private static final long serialVersionUID = -1811252854536761517L;
        private final String mName;
        private final String mPackageName;

        public PackageCheckerItem(@NonNull String name, @NonNull String packageName) {
            mName = name;
            mPackageName = packageName;
        }

        public String getName() {
            return mName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PackageCheckerItem that = (PackageCheckerItem) o;

            // Equal only when both the name and the package name match. Objects.equals lets two
            // null fields count as equal.
            return Objects.equals(mName, that.mName) &&
                    Objects.equals(mPackageName, that.mPackageName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mName, mPackageName);
        }
    }

    /**
     * A single main operation plus the full list of operations offered for a folder kind.
     */
    class MassOperationConfig {
        private final MassOperation operation;
        private final List<MassOperation> operations;

        public MassOperationConfig(MassOperation operation, @NonNull List<MassOperation> operations) {
            this.operation = operation;
            // The list is wrapped in an unmodifiable view: callers of getOperations cannot change
            // it, but later changes to the caller's original list still show through. A null list
            // throws NullPointerException.
            this.operations = Collections.unmodifiableList(operations);
        }

        public MassOperation getOperation() {
            return operation;
        }

        public List<MassOperation> getOperations() {
            return operations;
        }
    }

    /**
     * A replacement rule: a name, a map of values, the conditions under which it applies, and its
     * target. All four are non-null.
     */
    interface RuleConfig {
        @NonNull
        String getName();

        @NonNull
        Map<String, String> getValues();

        @NonNull
        List<Condition> getConditions();

        @NonNull
        String getTarget();
    }

    /**
     * The constructor arguments map in order to the getters: flagB to isPromoEnabled, flagC to
     * isBannerEnabled and flagE to isTipEnabled. The label is non-null, while extra may be null.
     */
    class ActionModeConfig {

        private final String label;
        private final boolean flagB;
        private final boolean flagC;
        @Nullable
        private final NamedPair extra;
        private final boolean flagE;

        public ActionModeConfig(@NonNull String label,
                                boolean flagB,
                                boolean flagC,
                                @Nullable NamedPair extra,
                                boolean flagE) {
            this.label = label;
            this.flagB = flagB;
            this.flagC = flagC;
            this.extra = extra;
            this.flagE = flagE;
        }

        @NonNull
        public String getLabel() {
            return label;
        }

        public boolean isPromoEnabled() {
            return flagB;
        }

        public boolean isBannerEnabled() {
            return flagC;
        }

        @Nullable
        public NamedPair getExtra() {
            return extra;
        }

        public boolean isTipEnabled() {
            return flagE;
        }
    }

    /**
     * Operations that can be offered for a whole folder. MassOperation.from turns configuration
     * strings into these constants.
     */
    enum MassOperation {
        MARK_ALL_READ,
        EDIT,
        SELECT_ALL,
        DELETE_ALL,
        JUST_TEXT,
        MUTE_UNMUTE_NOTIFICATIONS,
        MUTE_NOTIFICATIONS,
        UNMUTE_NOTIFICATIONS;

        public static MassOperation from(@NonNull String name) {
            // Upper-cases with Locale.ENGLISH before valueOf, so "mark_all_read" gives
            // MARK_ALL_READ. An unknown name throws IllegalArgumentException, and null throws
            // NullPointerException.
            return MassOperation.valueOf(name.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Four sync intervals, one each for meta-threads, profile, helpers and folders, returned as
     * ints.
     */
    interface EditableCounts {
        int getMetaThreadsSyncInterval();

        int getProfileSyncInterval();

        int getHelpersSyncInterval();

        int getFoldersSyncInterval();
    }

    /**
     * Settings for the AMP viewer: an enabled flag, iframe source, CDN and proxy hosts, a debug
     * flag, a timeout and a log tag.
     */
    class AmpConfig {

        private boolean enabled;
        private final String iFrameSrc;
        private final String cdnHost;
        private final String proxyHost;
        private final boolean debug;
        private final int timeout;
        private final String viewerLogTag;

        public AmpConfig(boolean enabled,
                         String iFrameSrc,
                         String cdnHost,
                         String proxyHost,
                         boolean debug,
                         int timeout,
                         String viewerLogTag) {
            this.enabled = enabled;
            this.iFrameSrc = iFrameSrc;
            this.cdnHost = cdnHost;
            this.proxyHost = proxyHost;
            this.debug = debug;
            this.timeout = timeout;
            this.viewerLogTag = viewerLogTag;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getIFrameSrc() {
            return iFrameSrc;
        }

        public String getCdnHost() {
            return cdnHost;
        }

        public String getProxyHost() {
            return proxyHost;
        }

        public boolean isDebug() {
            return debug;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getViewerLogTag() {
            return viewerLogTag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AmpConfig ampConfig = (AmpConfig) o;
            // Compares all seven fields. Objects.equals lets null strings on both sides count as
            // equal.
            return enabled == ampConfig.enabled &&
                    debug == ampConfig.debug &&
                    timeout == ampConfig.timeout &&
                    Objects.equals(iFrameSrc, ampConfig.iFrameSrc) &&
                    Objects.equals(cdnHost, ampConfig.cdnHost) &&
                    Objects.equals(proxyHost, ampConfig.proxyHost) &&
                    Objects.equals(viewerLogTag, ampConfig.viewerLogTag);
        }

        @Override
        public int hashCode() {

            // Hashes the same seven fields that equals compares, so equal configs share a hash.
            return Objects.hash(enabled, iFrameSrc, cdnHost, proxyHost, debug, timeout, viewerLogTag);
        }

        @Override
        public String toString() {
            // Prints every field, with the string fields in single quotes. The labels carry an m
            // prefix that the field names lack, so log searches must use the labels as printed.
            return "AmpConfig{" +
                    "mEnabled=" + enabled +
                    ", mIFrameSrc='" + iFrameSrc + '\'' +
                    ", mCdnHost='" + cdnHost + '\'' +
                    ", mProxyHost='" + proxyHost + '\'' +
                    ", mDebug=" + debug +
                    ", mTimeout=" + timeout +
                    ", mViewerLogTag='" + viewerLogTag + '\'' +
                    '}';
        }
    }

    interface EditModeTutorialListProvider {
        EditModeTutorialListType getListType();
    }

    /**
     * A deep-link pattern: the compiled regex, a name and a values map, all non-null.
     */
    interface PatternConfig {
        @NonNull
        Pattern getPattern();

        @NonNull
        String getName();

        @NonNull
        Map<String, String> getValues();
    }

    /**
     * Timing and shape of the edit-mode tutorial: delay, duration, repeat and step counts, its
     * form, its slide flags, and the provider of its list style.
     */
    interface EditModeTutorial {
        boolean isEnabled();

        int getDelay();

        int getDuration();

        int getRepeatCount();

        int getStepCount();

        EditModeTutorialType getType();

        TutorialFlags getFlags();

        EditModeTutorialListProvider getListProvider();
    }

    /**
     * The quick-actions tutorial: an enabled flag, the counter it starts from, and one of the
     * three swipe designs.
     */
    interface QuickActionsTutorial {

        enum DesignName {
            MIDDLE_SWIPE_WITH_BACKGROUND,
            MIDDLE_SWIPE_WITHOUT_BACKGROUND,
            SMALL_SWIPE_WITH_BACKGROUND
        }

        boolean isEnabled();

        int getStartCounter();

        DesignName getDesignName();
    }

    /**
     * Each level adds to the one before. NOTHING shows neither kind of item on the toolbar,
     * FUNCTIONS shows function items only, and ALL shows function items and the flag.
     */
    enum ThreadViewActionMode {
        NOTHING,
        FUNCTIONS,
        ALL;

        public boolean needShowFlagOnToolbar() {
            return this == ALL;
        }

        public boolean needShowFunctionOnToolbar() {
            // True for FUNCTIONS and ALL, while needShowFlagOnToolbar is true only for ALL.
            return this == ALL || this == FUNCTIONS;
        }
    }

    interface ToggleFlags {
        boolean isLoginShown();

        boolean isMultipleAccountsAllowed();
    }

    /**
     * Four nullable Integer slots, all null until set. Unlike the other holders, its values can
     * change after it has been handed out, so every holder of the same instance sees updates.
     * Unboxing an unset slot into an int throws NullPointerException.
     */
    class MutableIntegers {
        private Integer first;
        private Integer second;
        private Integer third;
        private Integer fourth;

        public Integer getFirst() {
            return first;
        }

        public void setFirst(Integer first) {
            this.first = first;
        }

        public Integer getSecond() {
            return second;
        }

        public void setSecond(Integer second) {
            this.second = second;
        }

        public Integer getThird() {
            return third;
        }

        public void setThird(Integer third) {
            this.third = third;
        }

        public Integer getFourth() {
            return fourth;
        }

        public void setFourth(Integer fourth) {
            this.fourth = fourth;
        }
    }

    /**
     * A smart tag with an optional title and subtitle and an int count.
     */
    class SmartTagConfig {
        @Nullable
        private final String title;
        @Nullable
        private final String subtitle;
        private final int count;

        public SmartTagConfig(@Nullable String title,
                              @Nullable String subtitle,
                              int count
        ) {
            this.title = title;
            this.subtitle = subtitle;
            this.count = count;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getSubtitle() {
            return subtitle;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * The constructor arguments map to the getters as follows: flagA to isEnabled, flagC to
     * isMarkAsReadEnabled, countD to getAmountLimit, countE to getTimeLimitSeconds, and time to
     * getChoiceDelay. actionType must be non-null.
     */
    class NotificationSmartReplies {
        @NonNull
        private final NotificationSmartReplies.ActionType actionType;
        private final boolean flagA;
        private final boolean flagC;
        private final int countD;
        private final int countE;
        private final long time;

        public NotificationSmartReplies(@NonNull NotificationSmartReplies.ActionType actionType,
                                        boolean flagA,
                                        boolean flagC,
                                        int countD,
                                        int countE,
                                        long time
        ) {
            this.actionType = actionType;
            this.flagA = flagA;
            this.flagC = flagC;
            this.countD = countD;
            this.countE = countE;
            this.time = time;
        }

        public boolean isEnabled() {
            return flagA;
        }

        @NonNull
        public NotificationSmartReplies.ActionType getActionType() {
            return actionType;
        }

        public boolean isMarkAsReadEnabled() {
            return flagC;
        }

        public int getAmountLimit() {
            return countD;
        }

        public int getTimeLimitSeconds() {
            return countE;
        }

        public long getChoiceDelay() {
            return time;
        }

        /**
         * Each constant carries the lower-case name it has in the configuration, which forName
         * matches against.
         */
        public enum ActionType {

            EDIT("edit"),
            SEND("send");

            public final String mConfigName;

            ActionType(String name) {
                mConfigName = name;
            }

            /**
             * Lower-cases the input with Locale.ENGLISH and compares it to each constant's
             * configuration name, so "SEND" gives SEND. A null name throws NullPointerException.
             */
            public static ActionType forName(String name) {
                ActionType[] allValues = ActionType.values();
                for (ActionType value : allValues) {
                    if (value.mConfigName.equals(name.toLowerCase(Locale.ENGLISH))) {
                        return value;
                    }
                }
                // An unknown name is logged together with an IllegalArgumentException for its
                // stack trace, but the exception is not thrown, so parsing carries on.
                Log.e(Configuration.class.getName(), "Failed to resolve enum",
                        new IllegalArgumentException("No type for name = " + name));
                // Any name that matches no constant falls back to EDIT. For example, "reply"
                // yields EDIT.
                return EDIT;
            }
        }
    }

    /**
     * Two-step authorisation settings: four flags, an auth variant, the login button position and
     * a text. Each getter returns its field unchanged.
     */
    class TwoStepAuth {

        private final boolean flagA;
        private final boolean flagB;
        private final UniversalAuthVariant variant;
        private final LoginButtonPosition buttonPosition;
        private final boolean flagE;
        private final boolean flagF;
        private final String text;

        public TwoStepAuth(boolean flagA,
                           boolean flagB,
                           UniversalAuthVariant variant,
                           LoginButtonPosition buttonPosition,
                           boolean flagE,
                           boolean flagF,
                           String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.variant = variant;
            this.buttonPosition = buttonPosition;
            this.flagE = flagE;
            this.flagF = flagF;
            this.text = text;
        }

        public boolean isFlagF() {
            return flagF;
        }

        public boolean isFlagE() {
            return flagE;
        }

        public String getText() {
            return text;
        }

        public boolean isFlagA() {
            return flagA;
        }

        public LoginButtonPosition getButtonPosition() {
            return buttonPosition;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public UniversalAuthVariant getAuthVariant() {
            return variant;
        }

        public enum LoginButtonPosition {
            TOP,
            BOTTOM
        }
    }

    /**
     * The constructor arguments map in order: flagB to isKeyboardOpen, flagC to isLockedWhileEmpty
     * and flagD to isHyperLink, after the design constant.
     */
    class UniversalAuthVariant {

        private final UniversalAuthDesign design;
        private final boolean flagB;
        private final boolean flagC;
        private final boolean flagD;

        public UniversalAuthVariant(UniversalAuthDesign design,
                                    boolean flagB,
                                    boolean flagC,
                                    boolean flagD) {
            this.design = design;
            this.flagB = flagB;
            this.flagC = flagC;
            this.flagD = flagD;
        }

        public UniversalAuthDesign getUniversalAuthDesign() {
            return design;
        }

        public boolean isKeyboardOpen() {
            return flagB;
        }

        public boolean isLockedWhileEmpty() {
            return flagC;
        }

        public boolean isHyperLink() {
            return flagD;
        }

        /**
         * The seven layouts that getUniversalAuthDesign can return.
         */
        public enum UniversalAuthDesign {
            WINDOW,
            WINDOW_ROUND_ICONS,
            PLAIN_TOP,
            PLAIN_BOTTOM,
            PLAIN_EXTRA_HEADER,
            PLAIN_ROUND_ICONS,
            PLAIN_TOP_WITHOUT_DOTS
        }
    }

    /**
     * A named display mode whose mode string is tested against two literal values.
     */
    class DisplayModeConfig {
        private String name;
        private String mode;

        public DisplayModeConfig(@NonNull String name, String mode) {
            this.name = name;
            this.mode = mode;
        }

        public String getName() {
            return name;
        }

        public boolean isFullscreen() {
            // The match is exact and case-sensitive, and TextUtils.equals treats a null mode as
            // unequal to the literal. So "fullscreen" is true, while "Fullscreen" or null is
            // false.
            return TextUtils.equals(mode, "fullscreen");
        }

        public boolean isFullscreenOrBadge() {
            // True for "fullscreen" or "badge" only. Any other mode, including null, is false.
            return isFullscreen() || TextUtils.equals(mode, "badge");
        }
    }
}
