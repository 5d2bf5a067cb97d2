package ru.pelraro.mailapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

/**
 * Holds the top-level app settings. Each value has a companion flag that records whether it was
 * assigned explicitly. The flag, not the value, tells an explicit setting apart from the built-in
 * default.
 */
public class AppConfig2 implements AppConfigSource {
  /**
   * Starts as null and unset, so a config built with no calls has no account name, and mergeFrom
   * will take one from a source.
   */
  private String accountName = null;
  private boolean accountNameSet = false;
  /**
   * The default map is empty but mutable. It stays unset until setExtraParams is called, even if
   * entries are put into it through the getter.
   */
  private Map<String, String> extraParams = new HashMap<>();
  private boolean extraParamsSet = false;
  private String startPage = null;
  private boolean startPageSet = false;
  private String homeUrl = null;
  private boolean homeUrlSet = false;
  /**
   * The nested feature config is never null by default. mergeFrom calls into it unconditionally,
   * so replacing it with null through setFeatures makes a later merge throw.
   */
  private FeatureFlags features = new AppConfig2.FeatureFlagsImpl();
  private boolean featuresSet = false;

  @Override
  public String getAccountName()  {
    return accountName;
  }

  @Override
  public boolean isAccountNameSet()  {
    return accountNameSet;
  }

  /**
   * Marks the value as set even when the argument is null. An explicit null therefore blocks a
   * later merge from filling it in.
   */
  public void setAccountName(String accountName) {
    this.accountNameSet = true;
    this.accountName = accountName;
  }

  @Override
  public Map<String, String> getExtraParams()  {
    // Returns the stored map itself, so changes made by a caller show up in this config.
    return extraParams;
  }

  @Override
  public boolean isExtraParamsSet()  {
    return extraParamsSet;
  }

  /**
   * Stores the caller's map by reference, with no copy. After a merge, two configs can share one
   * map.
   */
  public void setExtraParams(Map<String, String> extraParams) {
    this.extraParamsSet = true;
    this.extraParams = extraParams;
  }

  @Override
  public String getStartPage()  {
    return startPage;
  }

  @Override
  public boolean isStartPageSet()  {
    return startPageSet;
  }

  public void setStartPage(String startPage) {
    this.startPageSet = true;
    this.startPage = startPage;
  }

  @Override
  public String getHomeUrl()  {
    return homeUrl;
  }

  @Override
  public boolean isHomeUrlSet()  {
    return homeUrlSet;
  }

  public void setHomeUrl(String homeUrl) {
    this.homeUrlSet = true;
    this.homeUrl = homeUrl;
  }

  @Override
  public FeatureFlags getFeatures()  {
    return features;
  }

  @Override
  public boolean isFeaturesSet()  {
    return featuresSet;
  }

  /**
   * Marks the whole feature block as set, but mergeFrom ignores this flag. It always merges into
   * whatever object is stored here.
   */
  public void setFeatures(FeatureFlags features) {
    this.featuresSet = true;
    this.features = features;
  }

  // Copies every value that is set in src but not yet set here; nested configs merge recursively.
  public void mergeFrom(AppConfigSource src) {

    // The set flags are compared, not the values. A field explicitly set to its default still
    // blocks the source's value.
    if (!accountNameSet && src.isAccountNameSet()) {
      setAccountName(src.getAccountName());
    }

    if (!extraParamsSet && src.isExtraParamsSet()) {
      setExtraParams(src.getExtraParams());
    }

    if (!startPageSet && src.isStartPageSet()) {
      setStartPage(src.getStartPage());
    }

    if (!homeUrlSet && src.isHomeUrlSet()) {
      setHomeUrl(src.getHomeUrl());
    }

    // Runs whatever the set flags say, so feature values fill in field by field rather than the
    // block being replaced whole. src.getFeatures() must not return null.
    features.mergeFrom(src.getFeatures());
  }

  /**
   * Implementation of the feature flag block. Every field has a default plus a set flag, and
   * nested configs merge recursively. Values stay at their defaults until a setter is called; the
   * default never counts as set.
   */
  public static class FeatureFlagsImpl implements FeatureFlags {
    /**
     * The defaults of the nested config fields are fresh instances per object, so merging into one
     * FeatureFlagsImpl never changes another's defaults.
     */
    private FeatureFlags.WebviewEventConfig autoLoginSettings = new ShareSettings();
    private boolean autoLoginSettingsSet = false;
    private FeatureFlags.MessageFromShortcutConfig messageFromShortcut = new SearchSettings();
    private boolean messageFromShortcutSet = false;
    /**
     * Collections.emptyList() is immutable, so adding to this default through the getter throws. A
     * list has to be replaced with setTabs.
     */
    private List<String> tabs = Collections.emptyList();
    private boolean tabsSet = false;
    private FeatureFlags.PrebidConfig prebidSettings = new OAuthSettings();
    private boolean prebidSettingsSet = false;
    private Boolean showAccountSwitcher = false;
    private boolean showAccountSwitcherSet = false;
    private Long sessionTimeout = 0L;
    private boolean sessionTimeoutSet = false;
    private Boolean enableSwipe = false;
    private boolean enableSwipeSet = false;
    private Boolean enableQuickActions = false;
    private boolean enableQuickActionsSet = false;
    private Boolean enableSmartReplies = false;
    private boolean enableSmartRepliesSet = false;
    /**
     * This flag defaults to true, unlike most of the Boolean flags here, which default to false.
     */
    private Boolean enableTabs = true;
    private boolean enableTabsSet = false;
    private Boolean enableSearch = true;
    private boolean enableSearchSet = false;
    private FeatureFlags.ClickerConfig clickerSettings = new LinkSettings();
    private boolean clickerSettingsSet = false;
    private FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow = new ScheduleSettings();
    private boolean restoreAuthFlowSet = false;
    private Boolean showAds = false;
    private boolean showAdsSet = false;
    private List<String> ignoredSenders = Collections.emptyList();
    private boolean ignoredSendersSet = false;
    /**
     * String defaults such as this one are plain literals. They are only the value returned while
     * no setter or merge has supplied one.
     */
    private String startScreen = "extended";
    private boolean startScreenSet = false;
    private String nameDisplay = "withoutname";
    private boolean nameDisplaySet = false;
    private Map<String, String> extraHeaders = new HashMap<>();
    private boolean extraHeadersSet = false;
    private Boolean enableOffline = true;
    private boolean enableOfflineSet = false;
    /**
     * Like the other list fields, this is replaced whole on merge, never concatenated with the
     * source's entries.
     */
    private List<FeatureFlags.PositionsConfig> colorRules = Collections.emptyList();
    private boolean colorRulesSet = false;
    private List<FeatureFlags.MailboxFilterConfig> filters = Collections.emptyList();
    private boolean filtersSet = false;
    private FeatureFlags.NotificationSmartRepliesConfig smartReplies = new ScrollSettings();
    private boolean smartRepliesSet = false;
    private FeatureFlags.AuthFlowConfig authFlow = new LoginSettings();
    private boolean authFlowSet = false;
    private FeatureFlags.PlatesDto plates = new AccountSettings();
    private boolean platesSet = false;
    private FeatureFlags.ResourcesConfig resources = new AttachmentSettings();
    private boolean resourcesSet = false;
    private List<FeatureFlags.EmojiconDto> emojicons = Collections.emptyList();
    private boolean emojiconsSet = false;
    private Boolean enableSpam = false;
    private boolean enableSpamSet = false;
    private Boolean enableShare = false;
    private boolean enableShareSet = false;
    private Boolean enableDarkMode = true;
    private boolean enableDarkModeSet = false;
    private String defaultTheme = "";
    private boolean defaultThemeSet = false;
    private String defaultFont = "";
    private boolean defaultFontSet = false;
    private String defaultLayout = "";
    private boolean defaultLayoutSet = false;
    private Boolean enableRestore = true;
    private boolean enableRestoreSet = false;
    private Boolean enableMassOps = false;
    private boolean enableMassOpsSet = false;
    private Boolean enableSnooze = false;
    private boolean enableSnoozeSet = false;
    private Boolean enableBonus = false;
    private boolean enableBonusSet = false;
    private String bannerUrl = "";
    private boolean bannerUrlSet = false;
    /**
     * The regex ".*" matches any input, so with the default pattern nothing is filtered out by it.
     */
    private String urlPattern = ".*";
    private boolean urlPatternSet = false;
    private Boolean enablePush = false;
    private boolean enablePushSet = false;
    private Boolean enableLinks = false;
    private boolean enableLinksSet = false;
    private Boolean enableAmp = false;
    private boolean enableAmpSet = false;
    private Boolean enableHighlights = true;
    private boolean enableHighlightsSet = false;
    private Boolean enableAnalytics = true;
    private boolean enableAnalyticsSet = false;
    private List<FeatureFlags.ReplacementRuleSource> replacementRules = Collections.emptyList();
    private boolean replacementRulesSet = false;
    private List<FeatureFlags.DeepLinkSource> deepLinks = Collections.emptyList();
    private boolean deepLinksSet = false;
    private Boolean enableInbox = true;
    private boolean enableInboxSet = false;
    private Boolean enableReadingMode = true;
    private boolean enableReadingModeSet = false;
    private Boolean enableFooter = true;
    private boolean enableFooterSet = false;
    private List<String> blockedDomains = Collections.emptyList();
    private boolean blockedDomainsSet = false;
    private Boolean enableClicker = false;
    private boolean enableClickerSet = false;
    private Boolean enableNotifications = false;
    private boolean enableNotificationsSet = false;
    private Boolean enableLegal = false;
    private boolean enableLegalSet = false;
    /**
     * Zero is the default here. Whatever reads this value decides whether zero means no items or
     * no limit.
     */
    private Integer maxItems = 0;
    private boolean maxItemsSet = false;
    /**
     * Arrays.asList gives a fixed-size list backed by an array. set() works on it, but add or
     * remove throws.
     */
    private List<String> categories = Arrays.asList("order", "finance", "registration", "travel", "event", "fees");
    private boolean categoriesSet = false;
    private List<String> excludedCategories = Collections.emptyList();
    private boolean excludedCategoriesSet = false;
    private Boolean enableContactSync = false;
    private boolean enableContactSyncSet = false;
    private Boolean enableTutorial = false;
    private boolean enableTutorialSet = false;
    private Boolean enableOnboarding = false;
    private boolean enableOnboardingSet = false;
    private Boolean enableTwoStep = false;
    private boolean enableTwoStepSet = false;
    private FeatureFlags.ChangeCategoryConfig changeCategory = new InboxSettings();
    private boolean changeCategorySet = false;
    private FeatureFlags.ScheduleConfig schedule = new TimeSettings();
    private boolean scheduleSet = false;
    private FeatureFlags.AppSyncConfig appSync = new BadgeSettings();
    private boolean appSyncSet = false;
    private List<String> hiddenFolders = Collections.emptyList();
    private boolean hiddenFoldersSet = false;
    private List<String> pinnedFolders = Collections.emptyList();
    private boolean pinnedFoldersSet = false;
    private Boolean enableImportantReminder = false;
    private boolean enableImportantReminderSet = false;
    private Boolean enableMenuPromo = false;
    private boolean enableMenuPromoSet = false;
    private Boolean enableMessageCheck = false;
    private boolean enableMessageCheckSet = false;
    /**
     * Kept as a String, not a number, so callers must parse it; the default is "5".
     */
    private String pollingInterval = "5";
    private boolean pollingIntervalSet = false;
    private Boolean enableQuickReply = false;
    private boolean enableQuickReplySet = false;
    private String readingMode = "off";
    private boolean readingModeSet = false;
    private String deviceId = "";
    private boolean deviceIdSet = false;
    private Boolean enableBlockUnknown = false;
    private boolean enableBlockUnknownSet = false;
    private Boolean enableSortRules = false;
    private boolean enableSortRulesSet = false;
    private Integer thumbSize = 100;
    private boolean thumbSizeSet = false;
    private Integer pageSize = 45;
    private boolean pageSizeSet = false;
    private Boolean enableDebugMenu = false;
    private boolean enableDebugMenuSet = false;
    private Boolean enableMultiAccount = false;
    private boolean enableMultiAccountSet = false;
    private Boolean enableSearchHints = false;
    private boolean enableSearchHintsSet = false;
    private Boolean enableDarkTheme = false;
    private boolean enableDarkThemeSet = false;
    private List<FeatureFlags.PromptConfig> tooltips = Collections.emptyList();
    private boolean tooltipsSet = false;
    private FeatureFlags.LicenseAgreementConfig licenseAgreement = new LegalSettings();
    private boolean licenseAgreementSet = false;
    /**
     * 86400000 ms = 24 × 60 × 60 × 1000, which is one day.
     */
    private Integer cacheLifetimeMs = 86400000;
    private boolean cacheLifetimeMsSet = false;
    /**
     * 30720 = 30 × 1024.
     */
    private Integer maxAttachmentSize = 30720;
    private boolean maxAttachmentSizeSet = false;
    /**
     * 864000 = 10 × 86400; read as seconds, that is ten days.
     */
    private Long sessionMaxAge = 864000L;
    private boolean sessionMaxAgeSet = false;
    private Integer maxRecipients = 150;
    private boolean maxRecipientsSet = false;
    private Integer maxSubjectLength = 550;
    private boolean maxSubjectLengthSet = false;
    private Integer maxBodyLength = 2000;
    private boolean maxBodyLengthSet = false;
    private Integer retryDelay = 0;
    private boolean retryDelaySet = false;
    private String preferredUnsubscribe = "can_disable";
    private boolean preferredUnsubscribeSet = false;
    private List<String> trustedHosts = Collections.emptyList();
    private boolean trustedHostsSet = false;
    private FeatureFlags.AmpSettingsConfig ampSettings = new AmpSettings();
    private boolean ampSettingsSet = false;
    private Boolean enableAuthAmp = false;
    private boolean enableAuthAmpSet = false;
    private Boolean enableSmartlock = false;
    private boolean enableSmartlockSet = false;
    private Boolean enableTwoStepAuth = false;
    private boolean enableTwoStepAuthSet = false;
    private List<String> unsupportedProviders = Collections.emptyList();
    private boolean unsupportedProvidersSet = false;
    private Boolean enableWebviewEvents = false;
    private boolean enableWebviewEventsSet = false;
    /**
     * A one-element fixed-size list from Arrays.asList; replace it with the setter rather than
     * modifying it.
     */
    private List<String> providersWithoutSupport = Arrays.asList("virgilio.it");
    private boolean providersWithoutSupportSet = false;
    /**
     * Fixed-size like the other Arrays.asList defaults; elements can be replaced in place, but not
     * added or removed.
     */
    private List<String> legacyProviders = Arrays.asList("libero.it", "iol.it", "blu.it", "giallo.it", "inwind.it");
    private boolean legacyProvidersSet = false;
    private List<FeatureFlags.ContentConfig> contentBlocks = Collections.emptyList();
    private boolean contentBlocksSet = false;
    private FeatureFlags.OauthButtonConfig oauthButton = new PrivacySettings();
    private boolean oauthButtonSet = false;
    private FeatureFlags.MetaSource metaSource = new ToolbarSettings();
    private boolean metaSourceSet = false;
    private FeatureFlags.MassOperationsConfig massOperations = new EditSettings();
    private boolean massOperationsSet = false;
    private FeatureFlags.MassOperationsAnyFolderConfig massOperationsAnyFolder = new SelectionSettings();
    private boolean massOperationsAnyFolderSet = false;
    private FeatureFlags.MassOperationsSearchConfig massOperationsSearch = new ComposeSettings();
    private boolean massOperationsSearchSet = false;
    private Boolean enableNotificationFilter = false;
    private boolean enableNotificationFilterSet = false;
    private Boolean enableMenuItemPromo = false;
    private boolean enableMenuItemPromoSet = false;
    private Boolean enableMessageFromShortcut = false;
    private boolean enableMessageFromShortcutSet = false;
    private FeatureFlags.EditModeTutorialConfig editModeTutorial = new ReadingSettings();
    private boolean editModeTutorialSet = false;
    private String tutorialSource = "";
    private boolean tutorialSourceSet = false;
    private Boolean enableSplash = false;
    private boolean enableSplashSet = false;
    private Boolean enableLoginReminders = false;
    private boolean enableLoginRemindersSet = false;
    private String doAction = "nothing";
    private boolean doActionSet = false;
    private FeatureFlags.HighlightsConfig highlights = new ListSettings();
    private boolean highlightsSet = false;
    private FeatureFlags.BarActionsConfig barActions = new ActionSettings();
    private boolean barActionsSet = false;
    private FeatureFlags.QuickActionsDto quickActions = new SwipeActionSettings();
    private boolean quickActionsSet = false;
    private List<String> hiddenActions = Collections.emptyList();
    private boolean hiddenActionsSet = false;
    private Boolean enableMassSelect = false;
    private boolean enableMassSelectSet = false;
    private Integer maxSelection = 50;
    private boolean maxSelectionSet = false;
    private Integer batchSize = 100;
    private boolean batchSizeSet = false;
    private Integer maxRetries = 2;
    private boolean maxRetriesSet = false;
    private Boolean enableAutoRefresh = false;
    private boolean enableAutoRefreshSet = false;
    /**
     * 3600 seconds = one hour.
     */
    private Integer refreshIntervalSec = 3600;
    private boolean refreshIntervalSecSet = false;
    private FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo = new ArchiveSettings();
    private boolean notificationFilterPromoSet = false;
    private Boolean enableNotificationSettings = true;
    private boolean enableNotificationSettingsSet = false;
    private FeatureFlags.ImportantLetterReminderConfig importantLetterReminder = new SnoozeSettings();
    private boolean importantLetterReminderSet = false;
    private FeatureFlags.MenuItemPromoConfig menuItemPromo = new SwipeSettings();
    private boolean menuItemPromoSet = false;
    private List<FeatureFlags.PackageCheckSource> packageChecks = Collections.emptyList();
    private boolean packageChecksSet = false;
    private FeatureFlags.BonusOfflineConfig bonusOffline = new NotificationSettings();
    private boolean bonusOfflineSet = false;
    private FeatureFlags.AppUpdateConfig appUpdate = new ThemeSettings();
    private boolean appUpdateSet = false;
    private FeatureFlags.WelcomeLoginScreenConfig welcomeLoginScreen = new DarkModeSettings();
    private boolean welcomeLoginScreenSet = false;

    @Override
    public FeatureFlags.WebviewEventConfig getAutoLoginSettings()  {
      return autoLoginSettings;
    }

    @Override
    public boolean isAutoLoginSettingsSet()  {
      return autoLoginSettingsSet;
    }

    /**
     * Each setter below follows the same rule: the flag is marked first, then the reference is
     * stored as given, with no copy and no null check.
     */
    public void setAutoLoginSettings(FeatureFlags.WebviewEventConfig autoLoginSettings) {
      this.autoLoginSettingsSet = true;
      this.autoLoginSettings = autoLoginSettings;
    }

    @Override
    public FeatureFlags.MessageFromShortcutConfig getMessageFromShortcut()  {
      return messageFromShortcut;
    }

    @Override
    public boolean isMessageFromShortcutSet()  {
      return messageFromShortcutSet;
    }

    public void setMessageFromShortcut(FeatureFlags.MessageFromShortcutConfig messageFromShortcut) {
      this.messageFromShortcutSet = true;
      this.messageFromShortcut = messageFromShortcut;
    }

    @Override
    public List<String> getTabs()  {
      return tabs;
    }

    @Override
    public boolean isTabsSet()  {
      return tabsSet;
    }

    public void setTabs(List<String> tabs) {
      this.tabsSet = true;
      this.tabs = tabs;
    }

    @Override
    public FeatureFlags.PrebidConfig getPrebidConfig()  {
      return prebidSettings;
    }

    @Override
    public boolean isPrebidConfigSet()  {
      return prebidSettingsSet;
    }

    public void setPrebidConfig(FeatureFlags.PrebidConfig prebidSettings) {
      this.prebidSettingsSet = true;
      this.prebidSettings = prebidSettings;
    }

    @Override
    public Boolean isShowAccountSwitcher()  {
      return showAccountSwitcher;
    }

    @Override
    public boolean isShowAccountSwitcherSet()  {
      return showAccountSwitcherSet;
    }

    public void setShowAccountSwitcher(Boolean showAccountSwitcher) {
      this.showAccountSwitcherSet = true;
      this.showAccountSwitcher = showAccountSwitcher;
    }

    @Override
    public Long getSessionTimeout()  {
      return sessionTimeout;
    }

    @Override
    public boolean isSessionTimeoutSet()  {
      return sessionTimeoutSet;
    }

    public void setSessionTimeout(Long sessionTimeout) {
      this.sessionTimeoutSet = true;
      this.sessionTimeout = sessionTimeout;
    }

    @Override
    public Boolean isEnableSwipe()  {
      return enableSwipe;
    }

    @Override
    public boolean isEnableSwipeSet()  {
      return enableSwipeSet;
    }

    public void setEnableSwipe(Boolean enableSwipe) {
      this.enableSwipeSet = true;
      this.enableSwipe = enableSwipe;
    }

    @Override
    public Boolean isEnableQuickActions()  {
      return enableQuickActions;
    }

    @Override
    public boolean isEnableQuickActionsSet()  {
      return enableQuickActionsSet;
    }

    public void setEnableQuickActions(Boolean enableQuickActions) {
      this.enableQuickActionsSet = true;
      this.enableQuickActions = enableQuickActions;
    }

    @Override
    public Boolean isEnableSmartReplies()  {
      return enableSmartReplies;
    }

    @Override
    public boolean isEnableSmartRepliesSet()  {
      return enableSmartRepliesSet;
    }

    public void setEnableSmartReplies(Boolean enableSmartReplies) {
      this.enableSmartRepliesSet = true;
      this.enableSmartReplies = enableSmartReplies;
    }

    @Override
    public Boolean isEnableTabs()  {
      return enableTabs;
    }

    @Override
    public boolean isEnableTabsSet()  {
      return enableTabsSet;
    }

    public void setEnableTabs(Boolean enableTabs) {
      this.enableTabsSet = true;
      this.enableTabs = enableTabs;
    }

    @Override
    public Boolean isEnableSearch()  {
      return enableSearch;
    }

    @Override
    public boolean isEnableSearchSet()  {
      return enableSearchSet;
    }

    public void setEnableSearch(Boolean enableSearch) {
      this.enableSearchSet = true;
      this.enableSearch = enableSearch;
    }

    @Override
    public FeatureFlags.ClickerConfig getClickerConfig()  {
      return clickerSettings;
    }

    @Override
    public boolean isClickerConfigSet()  {
      return clickerSettingsSet;
    }

    public void setClickerConfig(FeatureFlags.ClickerConfig clickerSettings) {
      this.clickerSettingsSet = true;
      this.clickerSettings = clickerSettings;
    }

    @Override
    public FeatureFlags.RestoreAuthFlowConfig getRestoreAuthFlow()  {
      return restoreAuthFlow;
    }

    @Override
    public boolean isRestoreAuthFlowSet()  {
      return restoreAuthFlowSet;
    }

    public void setRestoreAuthFlow(FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow) {
      this.restoreAuthFlowSet = true;
      this.restoreAuthFlow = restoreAuthFlow;
    }

    @Override
    public Boolean isShowAds()  {
      return showAds;
    }

    @Override
    public boolean isShowAdsSet()  {
      return showAdsSet;
    }

    public void setShowAds(Boolean showAds) {
      this.showAdsSet = true;
      this.showAds = showAds;
    }

    @Override
    public List<String> getIgnoredSenders()  {
      return ignoredSenders;
    }

    @Override
    public boolean isIgnoredSendersSet()  {
      return ignoredSendersSet;
    }

    public void setIgnoredSenders(List<String> ignoredSenders) {
      this.ignoredSendersSet = true;
      this.ignoredSenders = ignoredSenders;
    }

    @Override
    public String getStartScreen()  {
      return startScreen;
    }

    @Override
    public boolean isStartScreenSet()  {
      return startScreenSet;
    }

    public void setStartScreen(String startScreen) {
      this.startScreenSet = true;
      this.startScreen = startScreen;
    }

    @Override
    public String getNameDisplay()  {
      return nameDisplay;
    }

    @Override
    public boolean isNameDisplaySet()  {
      return nameDisplaySet;
    }

    public void setNameDisplay(String nameDisplay) {
      this.nameDisplaySet = true;
      this.nameDisplay = nameDisplay;
    }

    @Override
    public Map<String, String> getExtraHeaders()  {
      return extraHeaders;
    }

    @Override
    public boolean isExtraHeadersSet()  {
      return extraHeadersSet;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
      this.extraHeadersSet = true;
      this.extraHeaders = extraHeaders;
    }

    @Override
    public Boolean isEnableOffline()  {
      return enableOffline;
    }

    @Override
    public boolean isEnableOfflineSet()  {
      return enableOfflineSet;
    }

    public void setEnableOffline(Boolean enableOffline) {
      this.enableOfflineSet = true;
      this.enableOffline = enableOffline;
    }

    @Override
    public List<FeatureFlags.PositionsConfig> getColorRules()  {
      return colorRules;
    }

    @Override
    public boolean isColorRulesSet()  {
      return colorRulesSet;
    }

    public void setColorRules(List<FeatureFlags.PositionsConfig> colorRules) {
      this.colorRulesSet = true;
      this.colorRules = colorRules;
    }

    @Override
    public List<FeatureFlags.MailboxFilterConfig> getFilters()  {
      return filters;
    }

    @Override
    public boolean isFiltersSet()  {
      return filtersSet;
    }

    public void setFilters(List<FeatureFlags.MailboxFilterConfig> filters) {
      this.filtersSet = true;
      this.filters = filters;
    }

    @Override
    public FeatureFlags.NotificationSmartRepliesConfig getSmartReplies()  {
      return smartReplies;
    }

    @Override
    public boolean isSmartRepliesSet()  {
      return smartRepliesSet;
    }

    public void setSmartReplies(FeatureFlags.NotificationSmartRepliesConfig smartReplies) {
      this.smartRepliesSet = true;
      this.smartReplies = smartReplies;
    }

    @Override
    public FeatureFlags.AuthFlowConfig getAuthFlow()  {
      return authFlow;
    }

    @Override
    public boolean isAuthFlowSet()  {
      return authFlowSet;
    }

    public void setAuthFlow(FeatureFlags.AuthFlowConfig authFlow) {
      this.authFlowSet = true;
      this.authFlow = authFlow;
    }

    @Override
    public FeatureFlags.PlatesDto getPlates()  {
      return plates;
    }

    @Override
    public boolean isPlatesSet()  {
      return platesSet;
    }

    public void setPlates(FeatureFlags.PlatesDto plates) {
      this.platesSet = true;
      this.plates = plates;
    }

    @Override
    public FeatureFlags.ResourcesConfig getResources()  {
      return resources;
    }

    @Override
    public boolean isResourcesSet()  {
      return resourcesSet;
    }

    public void setResources(FeatureFlags.ResourcesConfig resources) {
      this.resourcesSet = true;
      this.resources = resources;
    }

    @Override
    public List<FeatureFlags.EmojiconDto> getEmojicons()  {
      return emojicons;
    }

    @Override
    public boolean isEmojiconsSet()  {
      return emojiconsSet;
    }

    public void setEmojicons(List<FeatureFlags.EmojiconDto> emojicons) {
      this.emojiconsSet = true;
      this.emojicons = emojicons;
    }

    @Override
    public Boolean isEnableSpam()  {
      return enableSpam;
    }

    @Override
    public boolean isEnableSpamSet()  {
      return enableSpamSet;
    }

    public void setEnableSpam(Boolean enableSpam) {
      this.enableSpamSet = true;
      this.enableSpam = enableSpam;
    }

    @Override
    public Boolean isEnableShare()  {
      return enableShare;
    }

    @Override
    public boolean isEnableShareSet()  {
      return enableShareSet;
    }

    public void setEnableShare(Boolean enableShare) {
      this.enableShareSet = true;
      this.enableShare = enableShare;
    }

    @Override
    public Boolean isEnableDarkMode()  {
      return enableDarkMode;
    }

    @Override
    public boolean isEnableDarkModeSet()  {
      return enableDarkModeSet;
    }

    public void setEnableDarkMode(Boolean enableDarkMode) {
      this.enableDarkModeSet = true;
      this.enableDarkMode = enableDarkMode;
    }

    @Override
    public String getDefaultTheme()  {
      return defaultTheme;
    }

    @Override
    public boolean isDefaultThemeSet()  {
      return defaultThemeSet;
    }

    public void setDefaultTheme(String defaultTheme) {
      this.defaultThemeSet = true;
      this.defaultTheme = defaultTheme;
    }

    @Override
    public String getDefaultFont()  {
      return defaultFont;
    }

    @Override
    public boolean isDefaultFontSet()  {
      return defaultFontSet;
    }

    public void setDefaultFont(String defaultFont) {
      this.defaultFontSet = true;
      this.defaultFont = defaultFont;
    }

    @Override
    public String getDefaultLayout()  {
      return defaultLayout;
    }

    @Override
    public boolean isDefaultLayoutSet()  {
      return defaultLayoutSet;
    }

    public void setDefaultLayout(String defaultLayout) {
      this.defaultLayoutSet = true;
      this.defaultLayout = defaultLayout;
    }

    @Override
    public Boolean isEnableRestore()  {
      return enableRestore;
    }

    @Override
    public boolean isEnableRestoreSet()  {
      return enableRestoreSet;
    }

    public void setEnableRestore(Boolean enableRestore) {
      this.enableRestoreSet = true;
      this.enableRestore = enableRestore;
    }

    @Override
    public Boolean isEnableMassOps()  {
      return enableMassOps;
    }

    @Override
    public boolean isEnableMassOpsSet()  {
      return enableMassOpsSet;
    }

    public void setEnableMassOps(Boolean enableMassOps) {
      this.enableMassOpsSet = true;
      this.enableMassOps = enableMassOps;
    }

    @Override
    public Boolean isEnableSnooze()  {
      return enableSnooze;
    }

    @Override
    public boolean isEnableSnoozeSet()  {
      return enableSnoozeSet;
    }

    public void setEnableSnooze(Boolean enableSnooze) {
      this.enableSnoozeSet = true;
      this.enableSnooze = enableSnooze;
    }

    @Override
    public Boolean isEnableBonus()  {
      return enableBonus;
    }

    @Override
    public boolean isEnableBonusSet()  {
      return enableBonusSet;
    }

    public void setEnableBonus(Boolean enableBonus) {
      this.enableBonusSet = true;
      this.enableBonus = enableBonus;
    }

    @Override
    public String getBannerUrl()  {
      return bannerUrl;
    }

    @Override
    public boolean isBannerUrlSet()  {
      return bannerUrlSet;
    }

    public void setBannerUrl(String bannerUrl) {
      this.bannerUrlSet = true;
      this.bannerUrl = bannerUrl;
    }

    @Override
    public String getUrlPattern()  {
      return urlPattern;
    }

    @Override
    public boolean isUrlPatternSet()  {
      return urlPatternSet;
    }

    public void setUrlPattern(String urlPattern) {
      this.urlPatternSet = true;
      this.urlPattern = urlPattern;
    }

    @Override
    public Boolean isEnablePush()  {
      return enablePush;
    }

    @Override
    public boolean isEnablePushSet()  {
      return enablePushSet;
    }

    public void setEnablePush(Boolean enablePush) {
      this.enablePushSet = true;
      this.enablePush = enablePush;
    }

    @Override
    public Boolean isEnableLinks()  {
      return enableLinks;
    }

    @Override
    public boolean isEnableLinksSet()  {
      return enableLinksSet;
    }

    public void setEnableLinks(Boolean enableLinks) {
      this.enableLinksSet = true;
      this.enableLinks = enableLinks;
    }

    @Override
    public Boolean isEnableAmp()  {
      return enableAmp;
    }

    @Override
    public boolean isEnableAmpSet()  {
      return enableAmpSet;
    }

    public void setEnableAmp(Boolean enableAmp) {
      this.enableAmpSet = true;
      this.enableAmp = enableAmp;
    }

    @Override
    public Boolean isEnableHighlights()  {
      return enableHighlights;
    }

    @Override
    public boolean isEnableHighlightsSet()  {
      return enableHighlightsSet;
    }

    public void setEnableHighlights(Boolean enableHighlights) {
      this.enableHighlightsSet = true;
      this.enableHighlights = enableHighlights;
    }

    @Override
    public Boolean isEnableAnalytics()  {
      return enableAnalytics;
    }

    @Override
    public boolean isEnableAnalyticsSet()  {
      return enableAnalyticsSet;
    }

    public void setEnableAnalytics(Boolean enableAnalytics) {
      this.enableAnalyticsSet = true;
      this.enableAnalytics = enableAnalytics;
    }

    @Override
    public List<FeatureFlags.ReplacementRuleSource> getReplacementRules()  {
      return replacementRules;
    }

    @Override
    public boolean isReplacementRulesSet()  {
      return replacementRulesSet;
    }

    public void setReplacementRules(List<FeatureFlags.ReplacementRuleSource> replacementRules) {
      this.replacementRulesSet = true;
      this.replacementRules = replacementRules;
    }

    @Override
    public List<FeatureFlags.DeepLinkSource> getDeepLinks()  {
      return deepLinks;
    }

    @Override
    public boolean isDeepLinksSet()  {
      return deepLinksSet;
    }

    public void setDeepLinks(List<FeatureFlags.DeepLinkSource> deepLinks) {
      this.deepLinksSet = true;
      this.deepLinks = deepLinks;
    }

    @Override
    public Boolean isEnableInbox()  {
      return enableInbox;
    }

    @Override
    public boolean isEnableInboxSet()  {
      return enableInboxSet;
    }

    public void setEnableInbox(Boolean enableInbox) {
      this.enableInboxSet = true;
      this.enableInbox = enableInbox;
    }

    @Override
    public Boolean isEnableReadingMode()  {
      return enableReadingMode;
    }

    @Override
    public boolean isEnableReadingModeSet()  {
      return enableReadingModeSet;
    }

    public void setEnableReadingMode(Boolean enableReadingMode) {
      this.enableReadingModeSet = true;
      this.enableReadingMode = enableReadingMode;
    }

    @Override
    public Boolean isEnableFooter()  {
      return enableFooter;
    }

    @Override
    public boolean isEnableFooterSet()  {
      return enableFooterSet;
    }

    public void setEnableFooter(Boolean enableFooter) {
      this.enableFooterSet = true;
      this.enableFooter = enableFooter;
    }

    @Override
    public List<String> getBlockedDomains()  {
      return blockedDomains;
    }

    @Override
    public boolean isBlockedDomainsSet()  {
      return blockedDomainsSet;
    }

    public void setBlockedDomains(List<String> blockedDomains) {
      this.blockedDomainsSet = true;
      this.blockedDomains = blockedDomains;
    }

    @Override
    public Boolean isEnableClicker()  {
      return enableClicker;
    }

    @Override
    public boolean isEnableClickerSet()  {
      return enableClickerSet;
    }

    public void setEnableClicker(Boolean enableClicker) {
      this.enableClickerSet = true;
      this.enableClicker = enableClicker;
    }

    @Override
    public Boolean isEnableNotifications()  {
      return enableNotifications;
    }

    @Override
    public boolean isEnableNotificationsSet()  {
      return enableNotificationsSet;
    }

    public void setEnableNotifications(Boolean enableNotifications) {
      this.enableNotificationsSet = true;
      this.enableNotifications = enableNotifications;
    }

    @Override
    public Boolean isEnableLegal()  {
      return enableLegal;
    }

    @Override
    public boolean isEnableLegalSet()  {
      return enableLegalSet;
    }

    public void setEnableLegal(Boolean enableLegal) {
      this.enableLegalSet = true;
      this.enableLegal = enableLegal;
    }

    @Override
    public Integer getMaxItems()  {
      return maxItems;
    }

    @Override
    public boolean isMaxItemsSet()  {
      return maxItemsSet;
    }

    public void setMaxItems(Integer maxItems) {
      this.maxItemsSet = true;
      this.maxItems = maxItems;
    }

    @Override
    public List<String> getCategories()  {
      return categories;
    }

    @Override
    public boolean isCategoriesSet()  {
      return categoriesSet;
    }

    public void setCategories(List<String> categories) {
      this.categoriesSet = true;
      this.categories = categories;
    }

    @Override
    public List<String> getExcludedCategories()  {
      return excludedCategories;
    }

    @Override
    public boolean isExcludedCategoriesSet()  {
      return excludedCategoriesSet;
    }

    public void setExcludedCategories(List<String> excludedCategories) {
      this.excludedCategoriesSet = true;
      this.excludedCategories = excludedCategories;
    }

    @Override
    public Boolean isEnableContactSync()  {
      return enableContactSync;
    }

    @Override
    public boolean isEnableContactSyncSet()  {
      return enableContactSyncSet;
    }

    public void setEnableContactSync(Boolean enableContactSync) {
      this.enableContactSyncSet = true;
      this.enableContactSync = enableContactSync;
    }

    @Override
    public Boolean isEnableTutorial()  {
      return enableTutorial;
    }

    @Override
    public boolean isEnableTutorialSet()  {
      return enableTutorialSet;
    }

    public void setEnableTutorial(Boolean enableTutorial) {
      this.enableTutorialSet = true;
      this.enableTutorial = enableTutorial;
    }

    @Override
    public Boolean isEnableOnboarding()  {
      return enableOnboarding;
    }

    @Override
    public boolean isEnableOnboardingSet()  {
      return enableOnboardingSet;
    }

    public void setEnableOnboarding(Boolean enableOnboarding) {
      this.enableOnboardingSet = true;
      this.enableOnboarding = enableOnboarding;
    }

    @Override
    public Boolean isEnableTwoStep()  {
      return enableTwoStep;
    }

    @Override
    public boolean isEnableTwoStepSet()  {
      return enableTwoStepSet;
    }

    public void setEnableTwoStep(Boolean enableTwoStep) {
      this.enableTwoStepSet = true;
      this.enableTwoStep = enableTwoStep;
    }

    @Override
    public FeatureFlags.ChangeCategoryConfig getChangeCategory()  {
      return changeCategory;
    }

    @Override
    public boolean isChangeCategorySet()  {
      return changeCategorySet;
    }

    public void setChangeCategory(FeatureFlags.ChangeCategoryConfig changeCategory) {
      this.changeCategorySet = true;
      this.changeCategory = changeCategory;
    }

    @Override
    public FeatureFlags.ScheduleConfig getSchedule()  {
      return schedule;
    }

    @Override
    public boolean isScheduleSet()  {
      return scheduleSet;
    }

    public void setSchedule(FeatureFlags.ScheduleConfig schedule) {
      this.scheduleSet = true;
      this.schedule = schedule;
    }

    @Override
    public FeatureFlags.AppSyncConfig getAppSync()  {
      return appSync;
    }

    @Override
    public boolean isAppSyncSet()  {
      return appSyncSet;
    }

    public void setAppSync(FeatureFlags.AppSyncConfig appSync) {
      this.appSyncSet = true;
      this.appSync = appSync;
    }

    @Override
    public List<String> getHiddenFolders()  {
      return hiddenFolders;
    }

    @Override
    public boolean isHiddenFoldersSet()  {
      return hiddenFoldersSet;
    }

    public void setHiddenFolders(List<String> hiddenFolders) {
      this.hiddenFoldersSet = true;
      this.hiddenFolders = hiddenFolders;
    }

    @Override
    public List<String> getPinnedFolders()  {
      return pinnedFolders;
    }

    @Override
    public boolean isPinnedFoldersSet()  {
      return pinnedFoldersSet;
    }

    public void setPinnedFolders(List<String> pinnedFolders) {
      this.pinnedFoldersSet = true;
      this.pinnedFolders = pinnedFolders;
    }

    @Override
    public Boolean isEnableImportantReminder()  {
      return enableImportantReminder;
    }

    @Override
    public boolean isEnableImportantReminderSet()  {
      return enableImportantReminderSet;
    }

    public void setEnableImportantReminder(Boolean enableImportantReminder) {
      this.enableImportantReminderSet = true;
      this.enableImportantReminder = enableImportantReminder;
    }

    @Override
    public Boolean isEnableMenuPromo()  {
      return enableMenuPromo;
    }

    @Override
    public boolean isEnableMenuPromoSet()  {
      return enableMenuPromoSet;
    }

    public void setEnableMenuPromo(Boolean enableMenuPromo) {
      this.enableMenuPromoSet = true;
      this.enableMenuPromo = enableMenuPromo;
    }

    @Override
    public Boolean isEnableMessageCheck()  {
      return enableMessageCheck;
    }

    @Override
    public boolean isEnableMessageCheckSet()  {
      return enableMessageCheckSet;
    }

    public void setEnableMessageCheck(Boolean enableMessageCheck) {
      this.enableMessageCheckSet = true;
      this.enableMessageCheck = enableMessageCheck;
    }

    @Override
    public String getPollingInterval()  {
      return pollingInterval;
    }

    @Override
    public boolean isPollingIntervalSet()  {
      return pollingIntervalSet;
    }

    public void setPollingInterval(String pollingInterval) {
      this.pollingIntervalSet = true;
      this.pollingInterval = pollingInterval;
    }

    @Override
    public Boolean isEnableQuickReply()  {
      return enableQuickReply;
    }

    @Override
    public boolean isEnableQuickReplySet()  {
      return enableQuickReplySet;
    }

    public void setEnableQuickReply(Boolean enableQuickReply) {
      this.enableQuickReplySet = true;
      this.enableQuickReply = enableQuickReply;
    }

    @Override
    public String getReadingMode()  {
      return readingMode;
    }

    @Override
    public boolean isReadingModeSet()  {
      return readingModeSet;
    }

    public void setReadingMode(String readingMode) {
      this.readingModeSet = true;
      this.readingMode = readingMode;
    }

    @Override
    public String getDeviceId()  {
      return deviceId;
    }

    @Override
    public boolean isDeviceIdSet()  {
      return deviceIdSet;
    }

    public void setDeviceId(String deviceId) {
      this.deviceIdSet = true;
      this.deviceId = deviceId;
    }

    @Override
    public Boolean isEnableBlockUnknown()  {
      return enableBlockUnknown;
    }

    @Override
    public boolean isEnableBlockUnknownSet()  {
      return enableBlockUnknownSet;
    }

    public void setEnableBlockUnknown(Boolean enableBlockUnknown) {
      this.enableBlockUnknownSet = true;
      this.enableBlockUnknown = enableBlockUnknown;
    }

    @Override
    public Boolean isEnableSortRules()  {
      return enableSortRules;
    }

    @Override
    public boolean isEnableSortRulesSet()  {
      return enableSortRulesSet;
    }

    public void setEnableSortRules(Boolean enableSortRules) {
      this.enableSortRulesSet = true;
      this.enableSortRules = enableSortRules;
    }

    @Override
    public Integer getThumbSize()  {
      return thumbSize;
    }

    @Override
    public boolean isThumbSizeSet()  {
      return thumbSizeSet;
    }

    public void setThumbSize(Integer thumbSize) {
      this.thumbSizeSet = true;
      this.thumbSize = thumbSize;
    }

    @Override
    public Integer getPageSize()  {
      return pageSize;
    }

    @Override
    public boolean isPageSizeSet()  {
      return pageSizeSet;
    }

    public void setPageSize(Integer pageSize) {
      this.pageSizeSet = true;
      this.pageSize = pageSize;
    }

    @Override
    public Boolean isEnableDebugMenu()  {
      return enableDebugMenu;
    }

    @Override
    public boolean isEnableDebugMenuSet()  {
      return enableDebugMenuSet;
    }

    public void setEnableDebugMenu(Boolean enableDebugMenu) {
      this.enableDebugMenuSet = true;
      this.enableDebugMenu = enableDebugMenu;
    }

    @Override
    public Boolean isEnableMultiAccount()  {
      return enableMultiAccount;
    }

    @Override
    public boolean isEnableMultiAccountSet()  {
      return enableMultiAccountSet;
    }

    public void setEnableMultiAccount(Boolean enableMultiAccount) {
      this.enableMultiAccountSet = true;
      this.enableMultiAccount = enableMultiAccount;
    }

    @Override
    public Boolean isEnableSearchHints()  {
      return enableSearchHints;
    }

    @Override
    public boolean isEnableSearchHintsSet()  {
      return enableSearchHintsSet;
    }

    public void setEnableSearchHints(Boolean enableSearchHints) {
      this.enableSearchHintsSet = true;
      this.enableSearchHints = enableSearchHints;
    }

    @Override
    public Boolean isEnableDarkTheme()  {
      return enableDarkTheme;
    }

    @Override
    public boolean isEnableDarkThemeSet()  {
      return enableDarkThemeSet;
    }

    public void setEnableDarkTheme(Boolean enableDarkTheme) {
      this.enableDarkThemeSet = true;
      this.enableDarkTheme = enableDarkTheme;
    }

    @Override
    public List<FeatureFlags.PromptConfig> getTooltips()  {
      return tooltips;
    }

    @Override
    public boolean isTooltipsSet()  {
      return tooltipsSet;
    }

    public void setTooltips(List<FeatureFlags.PromptConfig> tooltips) {
      this.tooltipsSet = true;
      this.tooltips = tooltips;
    }

    @Override
    public FeatureFlags.LicenseAgreementConfig getLicenseAgreement()  {
      return licenseAgreement;
    }

    @Override
    public boolean isLicenseAgreementSet()  {
      return licenseAgreementSet;
    }

    public void setLicenseAgreement(FeatureFlags.LicenseAgreementConfig licenseAgreement) {
      this.licenseAgreementSet = true;
      this.licenseAgreement = licenseAgreement;
    }

    @Override
    public Integer getCacheLifetimeMs()  {
      return cacheLifetimeMs;
    }

    @Override
    public boolean isCacheLifetimeMsSet()  {
      return cacheLifetimeMsSet;
    }

    public void setCacheLifetimeMs(Integer cacheLifetimeMs) {
      this.cacheLifetimeMsSet = true;
      this.cacheLifetimeMs = cacheLifetimeMs;
    }

    @Override
    public Integer getMaxAttachmentSize()  {
      return maxAttachmentSize;
    }

    @Override
    public boolean isMaxAttachmentSizeSet()  {
      return maxAttachmentSizeSet;
    }

    public void setMaxAttachmentSize(Integer maxAttachmentSize) {
      this.maxAttachmentSizeSet = true;
      this.maxAttachmentSize = maxAttachmentSize;
    }

    @Override
    public Long getSessionMaxAge()  {
      return sessionMaxAge;
    }

    @Override
    public boolean isSessionMaxAgeSet()  {
      return sessionMaxAgeSet;
    }

    public void setSessionMaxAge(Long sessionMaxAge) {
      this.sessionMaxAgeSet = true;
      this.sessionMaxAge = sessionMaxAge;
    }

    @Override
    public Integer getMaxRecipients()  {
      return maxRecipients;
    }

    @Override
    public boolean isMaxRecipientsSet()  {
      return maxRecipientsSet;
    }

    public void setMaxRecipients(Integer maxRecipients) {
      this.maxRecipientsSet = true;
      this.maxRecipients = maxRecipients;
    }

    @Override
    public Integer getMaxSubjectLength()  {
      return maxSubjectLength;
    }

    @Override
    public boolean isMaxSubjectLengthSet()  {
      return maxSubjectLengthSet;
    }

    public void setMaxSubjectLength(Integer maxSubjectLength) {
      this.maxSubjectLengthSet = true;
      this.maxSubjectLength = maxSubjectLength;
    }

    @Override
    public Integer getMaxBodyLength()  {
      return maxBodyLength;
    }

    @Override
    public boolean isMaxBodyLengthSet()  {
      return maxBodyLengthSet;
    }

    public void setMaxBodyLength(Integer maxBodyLength) {
      this.maxBodyLengthSet = true;
      this.maxBodyLength = maxBodyLength;
    }

    @Override
    public Integer getRetryDelay()  {
      return retryDelay;
    }

    @Override
    public boolean isRetryDelaySet()  {
      return retryDelaySet;
    }

    public void setRetryDelay(Integer retryDelay) {
      this.retryDelaySet = true;
      this.retryDelay = retryDelay;
    }

    @Override
    public String getPreferredUnsubscribe()  {
      return preferredUnsubscribe;
    }

    @Override
    public boolean isPreferredUnsubscribeSet()  {
      return preferredUnsubscribeSet;
    }

    public void setPreferredUnsubscribe(String preferredUnsubscribe) {
      this.preferredUnsubscribeSet = true;
      this.preferredUnsubscribe = preferredUnsubscribe;
    }

    @Override
    public List<String> getTrustedHosts()  {
      return trustedHosts;
    }

    @Override
    public boolean isTrustedHostsSet()  {
      return trustedHostsSet;
    }

    public void setTrustedHosts(List<String> trustedHosts) {
      this.trustedHostsSet = true;
      this.trustedHosts = trustedHosts;
    }

    @Override
    public FeatureFlags.AmpSettingsConfig getAmpSettings()  {
      return ampSettings;
    }

    @Override
    public boolean isAmpSettingsSet()  {
      return ampSettingsSet;
    }

    public void setAmpSettings(FeatureFlags.AmpSettingsConfig ampSettings) {
      this.ampSettingsSet = true;
      this.ampSettings = ampSettings;
    }

    @Override
    public Boolean isEnableAuthAmp()  {
      return enableAuthAmp;
    }

    @Override
    public boolean isEnableAuthAmpSet()  {
      return enableAuthAmpSet;
    }

    public void setEnableAuthAmp(Boolean enableAuthAmp) {
      this.enableAuthAmpSet = true;
      this.enableAuthAmp = enableAuthAmp;
    }

    @Override
    public Boolean isEnableSmartlock()  {
      return enableSmartlock;
    }

    @Override
    public boolean isEnableSmartlockSet()  {
      return enableSmartlockSet;
    }

    public void setEnableSmartlock(Boolean enableSmartlock) {
      this.enableSmartlockSet = true;
      this.enableSmartlock = enableSmartlock;
    }

    @Override
    public Boolean isEnableTwoStepAuth()  {
      return enableTwoStepAuth;
    }

    @Override
    public boolean isEnableTwoStepAuthSet()  {
      return enableTwoStepAuthSet;
    }

    public void setEnableTwoStepAuth(Boolean enableTwoStepAuth) {
      this.enableTwoStepAuthSet = true;
      this.enableTwoStepAuth = enableTwoStepAuth;
    }

    @Override
    public List<String> getUnsupportedProviders()  {
      return unsupportedProviders;
    }

    @Override
    public boolean isUnsupportedProvidersSet()  {
      return unsupportedProvidersSet;
    }

    public void setUnsupportedProviders(List<String> unsupportedProviders) {
      this.unsupportedProvidersSet = true;
      this.unsupportedProviders = unsupportedProviders;
    }

    @Override
    public Boolean isEnableWebviewEvents()  {
      return enableWebviewEvents;
    }

    @Override
    public boolean isEnableWebviewEventsSet()  {
      return enableWebviewEventsSet;
    }

    public void setEnableWebviewEvents(Boolean enableWebviewEvents) {
      this.enableWebviewEventsSet = true;
      this.enableWebviewEvents = enableWebviewEvents;
    }

    @Override
    public List<String> getProvidersWithoutSupport()  {
      return providersWithoutSupport;
    }

    @Override
    public boolean isProvidersWithoutSupportSet()  {
      return providersWithoutSupportSet;
    }

    public void setProvidersWithoutSupport(List<String> providersWithoutSupport) {
      this.providersWithoutSupportSet = true;
      this.providersWithoutSupport = providersWithoutSupport;
    }

    @Override
    public List<String> getLegacyProviders()  {
      return legacyProviders;
    }

    @Override
    public boolean isLegacyProvidersSet()  {
      return legacyProvidersSet;
    }

    public void setLegacyProviders(List<String> legacyProviders) {
      this.legacyProvidersSet = true;
      this.legacyProviders = legacyProviders;
    }

    @Override
    public List<FeatureFlags.ContentConfig> getContentBlocks()  {
      return contentBlocks;
    }

    @Override
    public boolean isContentBlocksSet()  {
      return contentBlocksSet;
    }

    public void setContentBlocks(List<FeatureFlags.ContentConfig> contentBlocks) {
      this.contentBlocksSet = true;
      this.contentBlocks = contentBlocks;
    }

    @Override
    public FeatureFlags.OauthButtonConfig getOauthButton()  {
      return oauthButton;
    }

    @Override
    public boolean isOauthButtonSet()  {
      return oauthButtonSet;
    }

    public void setOauthButton(FeatureFlags.OauthButtonConfig oauthButton) {
      this.oauthButtonSet = true;
      this.oauthButton = oauthButton;
    }

    @Override
    public FeatureFlags.MetaSource getMetaSource()  {
      return metaSource;
    }

    @Override
    public boolean isMetaSourceSet()  {
      return metaSourceSet;
    }

    public void setMetaSource(FeatureFlags.MetaSource metaSource) {
      this.metaSourceSet = true;
      this.metaSource = metaSource;
    }

    @Override
    public FeatureFlags.MassOperationsConfig getMassOperations()  {
      return massOperations;
    }

    @Override
    public boolean isMassOperationsSet()  {
      return massOperationsSet;
    }

    public void setMassOperations(FeatureFlags.MassOperationsConfig massOperations) {
      this.massOperationsSet = true;
      this.massOperations = massOperations;
    }

    @Override
    public FeatureFlags.MassOperationsAnyFolderConfig getMassOperationsAnyFolder()  {
      return massOperationsAnyFolder;
    }

    @Override
    public boolean isMassOperationsAnyFolderSet()  {
      return massOperationsAnyFolderSet;
    }

    public void setMassOperationsAnyFolder(FeatureFlags.MassOperationsAnyFolderConfig massOperationsAnyFolder) {
      this.massOperationsAnyFolderSet = true;
      this.massOperationsAnyFolder = massOperationsAnyFolder;
    }

    @Override
    public FeatureFlags.MassOperationsSearchConfig getMassOperationsSearch()  {
      return massOperationsSearch;
    }

    @Override
    public boolean isMassOperationsSearchSet()  {
      return massOperationsSearchSet;
    }

    public void setMassOperationsSearch(FeatureFlags.MassOperationsSearchConfig massOperationsSearch) {
      this.massOperationsSearchSet = true;
      this.massOperationsSearch = massOperationsSearch;
    }

    @Override
    public Boolean isEnableNotificationFilter()  {
      return enableNotificationFilter;
    }

    @Override
    public boolean isEnableNotificationFilterSet()  {
      return enableNotificationFilterSet;
    }

    public void setEnableNotificationFilter(Boolean enableNotificationFilter) {
      this.enableNotificationFilterSet = true;
      this.enableNotificationFilter = enableNotificationFilter;
    }

    @Override
    public Boolean isEnableMenuItemPromo()  {
      return enableMenuItemPromo;
    }

    @Override
    public boolean isEnableMenuItemPromoSet()  {
      return enableMenuItemPromoSet;
    }

    public void setEnableMenuItemPromo(Boolean enableMenuItemPromo) {
      this.enableMenuItemPromoSet = true;
      this.enableMenuItemPromo = enableMenuItemPromo;
    }

    @Override
    public Boolean isEnableMessageFromShortcut()  {
      return enableMessageFromShortcut;
    }

    @Override
    public boolean isEnableMessageFromShortcutSet()  {
      return enableMessageFromShortcutSet;
    }

    public void setEnableMessageFromShortcut(Boolean enableMessageFromShortcut) {
      this.enableMessageFromShortcutSet = true;
      this.enableMessageFromShortcut = enableMessageFromShortcut;
    }

    @Override
    public FeatureFlags.EditModeTutorialConfig getEditModeTutorial()  {
      return editModeTutorial;
    }

    @Override
    public boolean isEditModeTutorialSet()  {
      return editModeTutorialSet;
    }

    public void setEditModeTutorial(FeatureFlags.EditModeTutorialConfig editModeTutorial) {
      this.editModeTutorialSet = true;
      this.editModeTutorial = editModeTutorial;
    }

    @Override
    public String getTutorialSource()  {
      return tutorialSource;
    }

    @Override
    public boolean isTutorialSourceSet()  {
      return tutorialSourceSet;
    }

    public void setTutorialSource(String tutorialSource) {
      this.tutorialSourceSet = true;
      this.tutorialSource = tutorialSource;
    }

    @Override
    public Boolean isEnableSplash()  {
      return enableSplash;
    }

    @Override
    public boolean isEnableSplashSet()  {
      return enableSplashSet;
    }

    public void setEnableSplash(Boolean enableSplash) {
      this.enableSplashSet = true;
      this.enableSplash = enableSplash;
    }

    @Override
    public Boolean isEnableLoginReminders()  {
      return enableLoginReminders;
    }

    @Override
    public boolean isEnableLoginRemindersSet()  {
      return enableLoginRemindersSet;
    }

    public void setEnableLoginReminders(Boolean enableLoginReminders) {
      this.enableLoginRemindersSet = true;
      this.enableLoginReminders = enableLoginReminders;
    }

    @Override
    public String getDoAction()  {
      return doAction;
    }

    @Override
    public boolean isDoActionSet()  {
      return doActionSet;
    }

    public void setDoAction(String doAction) {
      this.doActionSet = true;
      this.doAction = doAction;
    }

    @Override
    public FeatureFlags.HighlightsConfig getHighlights()  {
      return highlights;
    }

    @Override
    public boolean isHighlightsSet()  {
      return highlightsSet;
    }

    public void setHighlights(FeatureFlags.HighlightsConfig highlights) {
      this.highlightsSet = true;
      this.highlights = highlights;
    }

    @Override
    public FeatureFlags.BarActionsConfig getBarActions()  {
      return barActions;
    }

    @Override
    public boolean isBarActionsSet()  {
      return barActionsSet;
    }

    public void setBarActions(FeatureFlags.BarActionsConfig barActions) {
      this.barActionsSet = true;
      this.barActions = barActions;
    }

    @Override
    public FeatureFlags.QuickActionsDto getQuickActions()  {
      return quickActions;
    }

    @Override
    public boolean isQuickActionsSet()  {
      return quickActionsSet;
    }

    public void setQuickActions(FeatureFlags.QuickActionsDto quickActions) {
      this.quickActionsSet = true;
      this.quickActions = quickActions;
    }

    @Override
    public List<String> getHiddenActions()  {
      return hiddenActions;
    }

    @Override
    public boolean isHiddenActionsSet()  {
      return hiddenActionsSet;
    }

    public void setHiddenActions(List<String> hiddenActions) {
      this.hiddenActionsSet = true;
      this.hiddenActions = hiddenActions;
    }

    @Override
    public Boolean isEnableMassSelect()  {
      return enableMassSelect;
    }

    @Override
    public boolean isEnableMassSelectSet()  {
      return enableMassSelectSet;
    }

    public void setEnableMassSelect(Boolean enableMassSelect) {
      this.enableMassSelectSet = true;
      this.enableMassSelect = enableMassSelect;
    }

    @Override
    public Integer getMaxSelection()  {
      return maxSelection;
    }

    @Override
    public boolean isMaxSelectionSet()  {
      return maxSelectionSet;
    }

    public void setMaxSelection(Integer maxSelection) {
      this.maxSelectionSet = true;
      this.maxSelection = maxSelection;
    }

    @Override
    public Integer getBatchSize()  {
      return batchSize;
    }

    @Override
    public boolean isBatchSizeSet()  {
      return batchSizeSet;
    }

    public void setBatchSize(Integer batchSize) {
      this.batchSizeSet = true;
      this.batchSize = batchSize;
    }

    @Override
    public Integer getMaxRetries()  {
      return maxRetries;
    }

    @Override
    public boolean isMaxRetriesSet()  {
      return maxRetriesSet;
    }

    public void setMaxRetries(Integer maxRetries) {
      this.maxRetriesSet = true;
      this.maxRetries = maxRetries;
    }

    @Override
    public Boolean isEnableAutoRefresh()  {
      return enableAutoRefresh;
    }

    @Override
    public boolean isEnableAutoRefreshSet()  {
      return enableAutoRefreshSet;
    }

    public void setEnableAutoRefresh(Boolean enableAutoRefresh) {
      this.enableAutoRefreshSet = true;
      this.enableAutoRefresh = enableAutoRefresh;
    }

    @Override
    public Integer getRefreshIntervalSec()  {
      return refreshIntervalSec;
    }

    @Override
    public boolean isRefreshIntervalSecSet()  {
      return refreshIntervalSecSet;
    }

    public void setRefreshIntervalSec(Integer refreshIntervalSec) {
      this.refreshIntervalSecSet = true;
      this.refreshIntervalSec = refreshIntervalSec;
    }

    @Override
    public FeatureFlags.NotificationFilterPromoConfig getNotificationFilterPromo()  {
      return notificationFilterPromo;
    }

    @Override
    public boolean isNotificationFilterPromoSet()  {
      return notificationFilterPromoSet;
    }

    public void setNotificationFilterPromo(FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo) {
      this.notificationFilterPromoSet = true;
      this.notificationFilterPromo = notificationFilterPromo;
    }

    @Override
    public Boolean isEnableNotificationSettings()  {
      return enableNotificationSettings;
    }

    @Override
    public boolean isEnableNotificationSettingsSet()  {
      return enableNotificationSettingsSet;
    }

    public void setEnableNotificationSettings(Boolean enableNotificationSettings) {
      this.enableNotificationSettingsSet = true;
      this.enableNotificationSettings = enableNotificationSettings;
    }

    @Override
    public FeatureFlags.ImportantLetterReminderConfig getImportantLetterReminder()  {
      return importantLetterReminder;
    }

    @Override
    public boolean isImportantLetterReminderSet()  {
      return importantLetterReminderSet;
    }

    public void setImportantLetterReminder(FeatureFlags.ImportantLetterReminderConfig importantLetterReminder) {
      this.importantLetterReminderSet = true;
      this.importantLetterReminder = importantLetterReminder;
    }

    @Override
    public FeatureFlags.MenuItemPromoConfig getMenuItemPromo()  {
      return menuItemPromo;
    }

    @Override
    public boolean isMenuItemPromoSet()  {
      return menuItemPromoSet;
    }

    public void setMenuItemPromo(FeatureFlags.MenuItemPromoConfig menuItemPromo) {
      this.menuItemPromoSet = true;
      this.menuItemPromo = menuItemPromo;
    }

    @Override
    public List<FeatureFlags.PackageCheckSource> getPackageChecks()  {
      return packageChecks;
    }

    @Override
    public boolean isPackageChecksSet()  {
      return packageChecksSet;
    }

    public void setPackageChecks(List<FeatureFlags.PackageCheckSource> packageChecks) {
      this.packageChecksSet = true;
      this.packageChecks = packageChecks;
    }

    @Override
    public FeatureFlags.BonusOfflineConfig getBonusOffline()  {
      return bonusOffline;
    }

    @Override
    public boolean isBonusOfflineSet()  {
      return bonusOfflineSet;
    }

    public void setBonusOffline(FeatureFlags.BonusOfflineConfig bonusOffline) {
      this.bonusOfflineSet = true;
      this.bonusOffline = bonusOffline;
    }

    @Override
    public FeatureFlags.AppUpdateConfig getAppUpdate()  {
      return appUpdate;
    }

    @Override
    public boolean isAppUpdateSet()  {
      return appUpdateSet;
    }

    public void setAppUpdate(FeatureFlags.AppUpdateConfig appUpdate) {
      this.appUpdateSet = true;
      this.appUpdate = appUpdate;
    }

    @Override
    public FeatureFlags.WelcomeLoginScreenConfig getWelcomeLoginScreen()  {
      return welcomeLoginScreen;
    }

    @Override
    public boolean isWelcomeLoginScreenSet()  {
      return welcomeLoginScreenSet;
    }

    public void setWelcomeLoginScreen(FeatureFlags.WelcomeLoginScreenConfig welcomeLoginScreen) {
      this.welcomeLoginScreenSet = true;
      this.welcomeLoginScreen = welcomeLoginScreen;
    }

    /**
     * Merges src into this block field by field. Scalars and lists are taken only when unset here
     * and set in src. Nested configs are always merged into recursively, so their own set flags
     * decide. Every nested getter on src must return non-null, or this throws a
     * NullPointerException.
     */
    @Override
    public void mergeFrom(FeatureFlags src) {

      // Nested configs are merged regardless of autoLoginSettingsSet, so a config passed to
      // setAutoLoginSettings still receives fields it left unset.
      autoLoginSettings.mergeFrom(src.getAutoLoginSettings());

      messageFromShortcut.mergeFrom(src.getMessageFromShortcut());

      // The list reference is taken from src, so afterwards both configs point at the same list
      // object.
      if (!tabsSet && src.isTabsSet()) {
        setTabs(src.getTabs());
      }

      prebidSettings.mergeFrom(src.getPrebidConfig());

      if (!showAccountSwitcherSet && src.isShowAccountSwitcherSet()) {
        // The getter returns a Boolean, so a null stored in src is copied as null and still marks
        // the field as set.
        setShowAccountSwitcher(src.isShowAccountSwitcher());
      }

      if (!sessionTimeoutSet && src.isSessionTimeoutSet()) {
        setSessionTimeout(src.getSessionTimeout());
      }

      if (!enableSwipeSet && src.isEnableSwipeSet()) {
        setEnableSwipe(src.isEnableSwipe());
      }

      if (!enableQuickActionsSet && src.isEnableQuickActionsSet()) {
        setEnableQuickActions(src.isEnableQuickActions());
      }

      if (!enableSmartRepliesSet && src.isEnableSmartRepliesSet()) {
        setEnableSmartReplies(src.isEnableSmartReplies());
      }

      if (!enableTabsSet && src.isEnableTabsSet()) {
        setEnableTabs(src.isEnableTabs());
      }

      if (!enableSearchSet && src.isEnableSearchSet()) {
        setEnableSearch(src.isEnableSearch());
      }

      clickerSettings.mergeFrom(src.getClickerConfig());

      restoreAuthFlow.mergeFrom(src.getRestoreAuthFlow());

      if (!showAdsSet && src.isShowAdsSet()) {
        setShowAds(src.isShowAds());
      }

      if (!ignoredSendersSet && src.isIgnoredSendersSet()) {
        setIgnoredSenders(src.getIgnoredSenders());
      }

      if (!startScreenSet && src.isStartScreenSet()) {
        setStartScreen(src.getStartScreen());
      }

      if (!nameDisplaySet && src.isNameDisplaySet()) {
        setNameDisplay(src.getNameDisplay());
      }

      if (!extraHeadersSet && src.isExtraHeadersSet()) {
        setExtraHeaders(src.getExtraHeaders());
      }

      if (!enableOfflineSet && src.isEnableOfflineSet()) {
        setEnableOffline(src.isEnableOffline());
      }

      if (!colorRulesSet && src.isColorRulesSet()) {
        setColorRules(src.getColorRules());
      }

      if (!filtersSet && src.isFiltersSet()) {
        setFilters(src.getFilters());
      }

      // The ordering of these calls carries no dependency. Each field is independent, so the order
      // only matters for side effects inside nested mergeFrom implementations.
      smartReplies.mergeFrom(src.getSmartReplies());

      authFlow.mergeFrom(src.getAuthFlow());

      plates.mergeFrom(src.getPlates());

      resources.mergeFrom(src.getResources());

      if (!emojiconsSet && src.isEmojiconsSet()) {
        setEmojicons(src.getEmojicons());
      }

      if (!enableSpamSet && src.isEnableSpamSet()) {
        setEnableSpam(src.isEnableSpam());
      }

      if (!enableShareSet && src.isEnableShareSet()) {
        setEnableShare(src.isEnableShare());
      }

      if (!enableDarkModeSet && src.isEnableDarkModeSet()) {
        setEnableDarkMode(src.isEnableDarkMode());
      }

      if (!defaultThemeSet && src.isDefaultThemeSet()) {
        setDefaultTheme(src.getDefaultTheme());
      }

      if (!defaultFontSet && src.isDefaultFontSet()) {
        setDefaultFont(src.getDefaultFont());
      }

      if (!defaultLayoutSet && src.isDefaultLayoutSet()) {
        setDefaultLayout(src.getDefaultLayout());
      }

      if (!enableRestoreSet && src.isEnableRestoreSet()) {
        setEnableRestore(src.isEnableRestore());
      }

      if (!enableMassOpsSet && src.isEnableMassOpsSet()) {
        setEnableMassOps(src.isEnableMassOps());
      }

      if (!enableSnoozeSet && src.isEnableSnoozeSet()) {
        setEnableSnooze(src.isEnableSnooze());
      }

      if (!enableBonusSet && src.isEnableBonusSet()) {
        setEnableBonus(src.isEnableBonus());
      }

      if (!bannerUrlSet && src.isBannerUrlSet()) {
        setBannerUrl(src.getBannerUrl());
      }

      if (!urlPatternSet && src.isUrlPatternSet()) {
        setUrlPattern(src.getUrlPattern());
      }

      if (!enablePushSet && src.isEnablePushSet()) {
        setEnablePush(src.isEnablePush());
      }

      if (!enableLinksSet && src.isEnableLinksSet()) {
        setEnableLinks(src.isEnableLinks());
      }

      if (!enableAmpSet && src.isEnableAmpSet()) {
        setEnableAmp(src.isEnableAmp());
      }

      if (!enableHighlightsSet && src.isEnableHighlightsSet()) {
        setEnableHighlights(src.isEnableHighlights());
      }

      if (!enableAnalyticsSet && src.isEnableAnalyticsSet()) {
        setEnableAnalytics(src.isEnableAnalytics());
      }

      if (!replacementRulesSet && src.isReplacementRulesSet()) {
        setReplacementRules(src.getReplacementRules());
      }

      if (!deepLinksSet && src.isDeepLinksSet()) {
        setDeepLinks(src.getDeepLinks());
      }

      if (!enableInboxSet && src.isEnableInboxSet()) {
        setEnableInbox(src.isEnableInbox());
      }

      if (!enableReadingModeSet && src.isEnableReadingModeSet()) {
        setEnableReadingMode(src.isEnableReadingMode());
      }

      if (!enableFooterSet && src.isEnableFooterSet()) {
        setEnableFooter(src.isEnableFooter());
      }

      if (!blockedDomainsSet && src.isBlockedDomainsSet()) {
        setBlockedDomains(src.getBlockedDomains());
      }

      if (!enableClickerSet && src.isEnableClickerSet()) {
        setEnableClicker(src.isEnableClicker());
      }

      if (!enableNotificationsSet && src.isEnableNotificationsSet()) {
        setEnableNotifications(src.isEnableNotifications());
      }

      if (!enableLegalSet && src.isEnableLegalSet()) {
        setEnableLegal(src.isEnableLegal());
      }

      if (!maxItemsSet && src.isMaxItemsSet()) {
        setMaxItems(src.getMaxItems());
      }

      if (!categoriesSet && src.isCategoriesSet()) {
        setCategories(src.getCategories());
      }

      if (!excludedCategoriesSet && src.isExcludedCategoriesSet()) {
        setExcludedCategories(src.getExcludedCategories());
      }

      if (!enableContactSyncSet && src.isEnableContactSyncSet()) {
        setEnableContactSync(src.isEnableContactSync());
      }

      if (!enableTutorialSet && src.isEnableTutorialSet()) {
        setEnableTutorial(src.isEnableTutorial());
      }

      if (!enableOnboardingSet && src.isEnableOnboardingSet()) {
        setEnableOnboarding(src.isEnableOnboarding());
      }

      if (!enableTwoStepSet && src.isEnableTwoStepSet()) {
        setEnableTwoStep(src.isEnableTwoStep());
      }

      changeCategory.mergeFrom(src.getChangeCategory());

      schedule.mergeFrom(src.getSchedule());

      appSync.mergeFrom(src.getAppSync());

      if (!hiddenFoldersSet && src.isHiddenFoldersSet()) {
        setHiddenFolders(src.getHiddenFolders());
      }

      if (!pinnedFoldersSet && src.isPinnedFoldersSet()) {
        setPinnedFolders(src.getPinnedFolders());
      }

      if (!enableImportantReminderSet && src.isEnableImportantReminderSet()) {
        setEnableImportantReminder(src.isEnableImportantReminder());
      }

      if (!enableMenuPromoSet && src.isEnableMenuPromoSet()) {
        setEnableMenuPromo(src.isEnableMenuPromo());
      }

      if (!enableMessageCheckSet && src.isEnableMessageCheckSet()) {
        setEnableMessageCheck(src.isEnableMessageCheck());
      }

      if (!pollingIntervalSet && src.isPollingIntervalSet()) {
        setPollingInterval(src.getPollingInterval());
      }

      if (!enableQuickReplySet && src.isEnableQuickReplySet()) {
        setEnableQuickReply(src.isEnableQuickReply());
      }

      if (!readingModeSet && src.isReadingModeSet()) {
        setReadingMode(src.getReadingMode());
      }

      if (!deviceIdSet && src.isDeviceIdSet()) {
        setDeviceId(src.getDeviceId());
      }

      if (!enableBlockUnknownSet && src.isEnableBlockUnknownSet()) {
        setEnableBlockUnknown(src.isEnableBlockUnknown());
      }

      if (!enableSortRulesSet && src.isEnableSortRulesSet()) {
        setEnableSortRules(src.isEnableSortRules());
      }

      if (!thumbSizeSet && src.isThumbSizeSet()) {
        setThumbSize(src.getThumbSize());
      }

      if (!pageSizeSet && src.isPageSizeSet()) {
        setPageSize(src.getPageSize());
      }

      if (!enableDebugMenuSet && src.isEnableDebugMenuSet()) {
        setEnableDebugMenu(src.isEnableDebugMenu());
      }

      if (!enableMultiAccountSet && src.isEnableMultiAccountSet()) {
        setEnableMultiAccount(src.isEnableMultiAccount());
      }

      if (!enableSearchHintsSet && src.isEnableSearchHintsSet()) {
        setEnableSearchHints(src.isEnableSearchHints());
      }

      if (!enableDarkThemeSet && src.isEnableDarkThemeSet()) {
        setEnableDarkTheme(src.isEnableDarkTheme());
      }

      if (!tooltipsSet && src.isTooltipsSet()) {
        setTooltips(src.getTooltips());
      }

      // Recursive merge, as for the other nested configs; replacing the merge with a plain
      // if-unset copy would drop field-level fill-in.
      licenseAgreement.mergeFrom(src.getLicenseAgreement());

      if (!cacheLifetimeMsSet && src.isCacheLifetimeMsSet()) {
        setCacheLifetimeMs(src.getCacheLifetimeMs());
      }

      if (!maxAttachmentSizeSet && src.isMaxAttachmentSizeSet()) {
        setMaxAttachmentSize(src.getMaxAttachmentSize());
      }

      if (!sessionMaxAgeSet && src.isSessionMaxAgeSet()) {
        setSessionMaxAge(src.getSessionMaxAge());
      }

      if (!maxRecipientsSet && src.isMaxRecipientsSet()) {
        setMaxRecipients(src.getMaxRecipients());
      }

      if (!maxSubjectLengthSet && src.isMaxSubjectLengthSet()) {
        setMaxSubjectLength(src.getMaxSubjectLength());
      }

      if (!maxBodyLengthSet && src.isMaxBodyLengthSet()) {
        setMaxBodyLength(src.getMaxBodyLength());
      }

      if (!retryDelaySet && src.isRetryDelaySet()) {
        setRetryDelay(src.getRetryDelay());
      }

      if (!preferredUnsubscribeSet && src.isPreferredUnsubscribeSet()) {
        setPreferredUnsubscribe(src.getPreferredUnsubscribe());
      }

      if (!trustedHostsSet && src.isTrustedHostsSet()) {
        setTrustedHosts(src.getTrustedHosts());
      }

      ampSettings.mergeFrom(src.getAmpSettings());

      if (!enableAuthAmpSet && src.isEnableAuthAmpSet()) {
        setEnableAuthAmp(src.isEnableAuthAmp());
      }

      if (!enableSmartlockSet && src.isEnableSmartlockSet()) {
        setEnableSmartlock(src.isEnableSmartlock());
      }

      if (!enableTwoStepAuthSet && src.isEnableTwoStepAuthSet()) {
        setEnableTwoStepAuth(src.isEnableTwoStepAuth());
      }

      if (!unsupportedProvidersSet && src.isUnsupportedProvidersSet()) {
        setUnsupportedProviders(src.getUnsupportedProviders());
      }

      if (!enableWebviewEventsSet && src.isEnableWebviewEventsSet()) {
        setEnableWebviewEvents(src.isEnableWebviewEvents());
      }

      if (!providersWithoutSupportSet && src.isProvidersWithoutSupportSet()) {
        setProvidersWithoutSupport(src.getProvidersWithoutSupport());
      }

      if (!legacyProvidersSet && src.isLegacyProvidersSet()) {
        setLegacyProviders(src.getLegacyProviders());
      }

      if (!contentBlocksSet && src.isContentBlocksSet()) {
        setContentBlocks(src.getContentBlocks());
      }

      oauthButton.mergeFrom(src.getOauthButton());

      metaSource.mergeFrom(src.getMetaSource());

      massOperations.mergeFrom(src.getMassOperations());

      massOperationsAnyFolder.mergeFrom(src.getMassOperationsAnyFolder());

      massOperationsSearch.mergeFrom(src.getMassOperationsSearch());

      if (!enableNotificationFilterSet && src.isEnableNotificationFilterSet()) {
        setEnableNotificationFilter(src.isEnableNotificationFilter());
      }

      if (!enableMenuItemPromoSet && src.isEnableMenuItemPromoSet()) {
        setEnableMenuItemPromo(src.isEnableMenuItemPromo());
      }

      if (!enableMessageFromShortcutSet && src.isEnableMessageFromShortcutSet()) {
        setEnableMessageFromShortcut(src.isEnableMessageFromShortcut());
      }

      editModeTutorial.mergeFrom(src.getEditModeTutorial());

      if (!tutorialSourceSet && src.isTutorialSourceSet()) {
        setTutorialSource(src.getTutorialSource());
      }

      if (!enableSplashSet && src.isEnableSplashSet()) {
        setEnableSplash(src.isEnableSplash());
      }

      if (!enableLoginRemindersSet && src.isEnableLoginRemindersSet()) {
        setEnableLoginReminders(src.isEnableLoginReminders());
      }

      if (!doActionSet && src.isDoActionSet()) {
        setDoAction(src.getDoAction());
      }

      highlights.mergeFrom(src.getHighlights());

      barActions.mergeFrom(src.getBarActions());

      quickActions.mergeFrom(src.getQuickActions());

      if (!hiddenActionsSet && src.isHiddenActionsSet()) {
        setHiddenActions(src.getHiddenActions());
      }

      if (!enableMassSelectSet && src.isEnableMassSelectSet()) {
        setEnableMassSelect(src.isEnableMassSelect());
      }

      if (!maxSelectionSet && src.isMaxSelectionSet()) {
        setMaxSelection(src.getMaxSelection());
      }

      if (!batchSizeSet && src.isBatchSizeSet()) {
        setBatchSize(src.getBatchSize());
      }

      if (!maxRetriesSet && src.isMaxRetriesSet()) {
        setMaxRetries(src.getMaxRetries());
      }

      if (!enableAutoRefreshSet && src.isEnableAutoRefreshSet()) {
        setEnableAutoRefresh(src.isEnableAutoRefresh());
      }

      if (!refreshIntervalSecSet && src.isRefreshIntervalSecSet()) {
        setRefreshIntervalSec(src.getRefreshIntervalSec());
      }

      notificationFilterPromo.mergeFrom(src.getNotificationFilterPromo());

      if (!enableNotificationSettingsSet && src.isEnableNotificationSettingsSet()) {
        setEnableNotificationSettings(src.isEnableNotificationSettings());
      }

      importantLetterReminder.mergeFrom(src.getImportantLetterReminder());

      menuItemPromo.mergeFrom(src.getMenuItemPromo());

      if (!packageChecksSet && src.isPackageChecksSet()) {
        setPackageChecks(src.getPackageChecks());
      }

      bonusOffline.mergeFrom(src.getBonusOffline());

      appUpdate.mergeFrom(src.getAppUpdate());

      welcomeLoginScreen.mergeFrom(src.getWelcomeLoginScreen());
    }

    /**
     * A plain value holder with no mergeFrom. Its set flags are recorded but never read in this
     * class, because list elements are copied whole as part of their list.
     */
    public static class PackageCheckSourceImpl implements FeatureFlags.PackageCheckSource {
      private String packageName = "";
      private boolean packageNameSet = false;
      private String url = "";
      private boolean urlSet = false;

      @Override
      public String getPackageName()  {
        return packageName;
      }

      public void setPackageName(String packageName) {
        this.packageNameSet = true;
        this.packageName = packageName;
      }

      @Override
      public String getUrl()  {
        return url;
      }

      public void setUrl(String url) {
        this.urlSet = true;
        this.url = url;
      }
    }

    public static class ContentConfigImpl implements FeatureFlags.ContentConfig {
      /**
       * Has no initializer, so id is null until setId is called.
       */
      private String id;
      private boolean idSet = false;
      /**
       * A null default, so callers must check getDetails() before using it.
       */
      private FeatureFlags.ContentConfig.Details details = null;
      private boolean detailsSet = false;
      private List<FeatureFlags.ContentConfig.Entry> entries = Collections.emptyList();
      private boolean entriesSet = false;

      @Override
      public String getId()  {
        return id;
      }

      public void setId(String id) {
        this.idSet = true;
        this.id = id;
      }

      @Override
      public FeatureFlags.ContentConfig.Details getDetails()  {
        return details;
      }

      public void setDetails(FeatureFlags.ContentConfig.Details details) {
        this.detailsSet = true;
        this.details = details;
      }

      @Override
      public List<FeatureFlags.ContentConfig.Entry> getEntries()  {
        return entries;
      }

      public void setEntries(List<FeatureFlags.ContentConfig.Entry> entries) {
        this.entriesSet = true;
        this.entries = entries;
      }

      /**
       * key and value start as null; the set flags are tracked but not exposed.
       */
      public static class EntryImpl implements FeatureFlags.ContentConfig.Entry {
        private String key;
        private String value;
        private boolean keySet = false;
        private boolean valueSet = false;

        @Override
        public String getKey()  {
          return key;
        }

        public void setKey(String key) {
          this.keySet = true;
          this.key = key;
        }

        @Override
        public String getValue()  {
          return value;
        }

        public void setValue(String value) {
          this.valueSet = true;
          this.value = value;
        }
      }

      /**
       * All fields default to null rather than the empty string, unlike most string defaults in
       * this file.
       */
      public static class DetailsImpl implements FeatureFlags.ContentConfig.Details {
        private String title = null;
        private boolean titleSet = false;
        private String subtitle = null;
        private boolean subtitleSet = false;
        private String description = null;
        private boolean descriptionSet = false;
        private String imageUrl = null;
        private boolean imageUrlSet = false;
        private String iconUrl = null;
        private boolean iconUrlSet = false;
        private String buttonText = null;
        private boolean buttonTextSet = false;
        private String buttonUrl = null;
        private boolean buttonUrlSet = false;
        private String backgroundColor = null;
        private boolean backgroundColorSet = false;
        private String textColor = null;
        private boolean textColorSet = false;
        private String buttonColor = null;
        private boolean buttonColorSet = false;
        private String buttonTextColor = null;
        private boolean buttonTextColorSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getSubtitle()  {
          return subtitle;
        }

        public void setSubtitle(String subtitle) {
          this.subtitleSet = true;
          this.subtitle = subtitle;
        }

        @Override
        public String getDescription()  {
          return description;
        }

        public void setDescription(String description) {
          this.descriptionSet = true;
          this.description = description;
        }

        @Override
        public String getImageUrl()  {
          return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
          this.imageUrlSet = true;
          this.imageUrl = imageUrl;
        }

        @Override
        public String getIconUrl()  {
          return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
          this.iconUrlSet = true;
          this.iconUrl = iconUrl;
        }

        @Override
        public String getButtonText()  {
          return buttonText;
        }

        public void setButtonText(String buttonText) {
          this.buttonTextSet = true;
          this.buttonText = buttonText;
        }

        @Override
        public String getButtonUrl()  {
          return buttonUrl;
        }

        public void setButtonUrl(String buttonUrl) {
          this.buttonUrlSet = true;
          this.buttonUrl = buttonUrl;
        }

        @Override
        public String getBackgroundColor()  {
          return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
          this.backgroundColorSet = true;
          this.backgroundColor = backgroundColor;
        }

        @Override
        public String getTextColor()  {
          return textColor;
        }

        public void setTextColor(String textColor) {
          this.textColorSet = true;
          this.textColor = textColor;
        }

        @Override
        public String getButtonColor()  {
          return buttonColor;
        }

        public void setButtonColor(String buttonColor) {
          this.buttonColorSet = true;
          this.buttonColor = buttonColor;
        }

        @Override
        public String getButtonTextColor()  {
          return buttonTextColor;
        }

        public void setButtonTextColor(String buttonTextColor) {
          this.buttonTextColorSet = true;
          this.buttonTextColor = buttonTextColor;
        }
      }
    }

    /**
     * showCount is an Integer with no initializer, so it reads as null, not zero, until set.
     */
    public static class PromptConfigImpl implements FeatureFlags.PromptConfig {
      private Integer showCount;
      private String id = null;
      private boolean idSet = false;
      private String text = null;
      private boolean textSet = false;
      private boolean showCountSet = false;

      @Override
      public String getId()  {
        return id;
      }

      public void setId(String id) {
        this.idSet = true;
        this.id = id;
      }

      @Override
      public String getText()  {
        return text;
      }

      public void setText(String text) {
        this.textSet = true;
        this.text = text;
      }

      @Override
      public Integer getShowCount()  {
        return showCount;
      }

      public void setShowCount(Integer showCount) {
        this.showCountSet = true;
        this.showCount = showCount;
      }
    }

    /**
     * host and path default to null; params defaults to a mutable empty map.
     */
    public static class DeepLinkSourceImpl implements FeatureFlags.DeepLinkSource {
      private String host;
      private String path;
      private boolean hostSet = false;
      private boolean pathSet = false;
      private Map<String, String> params = new HashMap<>();
      private boolean paramsSet = false;

      @Override
      public String getHost()  {
        return host;
      }

      public void setHost(String host) {
        this.hostSet = true;
        this.host = host;
      }

      @Override
      public String getPath()  {
        return path;
      }

      public void setPath(String path) {
        this.pathSet = true;
        this.path = path;
      }

      @Override
      public Map<String, String> getParams()  {
        return params;
      }

      public void setParams(Map<String, String> params) {
        this.paramsSet = true;
        this.params = params;
      }
    }

    /**
     * name defaults to null while pattern defaults to the empty string; callers relying on
     * non-null values must check name.
     */
    public static class ReplacementRuleSourceImpl implements FeatureFlags.ReplacementRuleSource {
      private String name;
      private String pattern = "";
      private boolean patternSet = false;
      private Map<String, String> params = new HashMap<>();
      private boolean paramsSet = false;
      private List<FeatureFlags.ReplacementRuleSource.Replacement> replacements = Collections.emptyList();
      private boolean replacementsSet = false;
      private boolean nameSet = false;

      @Override
      public String getPattern()  {
        return pattern;
      }

      public void setPattern(String pattern) {
        this.patternSet = true;
        this.pattern = pattern;
      }

      @Override
      public Map<String, String> getParams()  {
        return params;
      }

      public void setParams(Map<String, String> params) {
        this.paramsSet = true;
        this.params = params;
      }

      @Override
      public List<FeatureFlags.ReplacementRuleSource.Replacement> getReplacements()  {
        return replacements;
      }

      public void setReplacements(List<FeatureFlags.ReplacementRuleSource.Replacement> replacements) {
        this.replacementsSet = true;
        this.replacements = replacements;
      }

      @Override
      public String getName()  {
        return name;
      }

      public void setName(String name) {
        this.nameSet = true;
        this.name = name;
      }

      public static class ReplacementImpl implements FeatureFlags.ReplacementRuleSource.Replacement {
        private String key;
        private String value;
        private String type;
        private boolean keySet = false;
        private boolean valueSet = false;
        private boolean typeSet = false;

        @Override
        public String getKey()  {
          return key;
        }

        public void setKey(String key) {
          this.keySet = true;
          this.key = key;
        }

        @Override
        public String getValue()  {
          return value;
        }

        public void setValue(String value) {
          this.valueSet = true;
          this.value = value;
        }

        @Override
        public String getType()  {
          return type;
        }

        public void setType(String type) {
          this.typeSet = true;
          this.type = type;
        }
      }
    }

    /**
     * variants defaults to null, not an empty list, so iterating it unchecked throws.
     */
    public static class EmojiconDtoImpl implements FeatureFlags.EmojiconDto {
      private String code;
      private String name;
      private List<FeatureFlags.EmojiconDto.Variant> variants;
      private boolean codeSet = false;
      private boolean nameSet = false;
      private boolean variantsSet = false;

      @Override
      public String getCode()  {
        return code;
      }

      public void setCode(String code) {
        this.codeSet = true;
        this.code = code;
      }

      @Override
      public String getName()  {
        return name;
      }

      public void setName(String name) {
        this.nameSet = true;
        this.name = name;
      }

      @Override
      public List<FeatureFlags.EmojiconDto.Variant> getVariants()  {
        return variants;
      }

      public void setVariants(List<FeatureFlags.EmojiconDto.Variant> variants) {
        this.variantsSet = true;
        this.variants = variants;
      }

      public static class VariantImpl implements FeatureFlags.EmojiconDto.Variant {
        private String value;
        private boolean valueSet = false;

        @Override
        public String getValue()  {
          return value;
        }

        public void setValue(String value) {
          this.valueSet = true;
          this.value = value;
        }
      }
    }

    /**
     * name defaults to null; the three lists default to immutable empty lists.
     */
    public static class MailboxFilterConfigImpl implements FeatureFlags.MailboxFilterConfig {
      private String name = null;
      private boolean nameSet = false;
      private List<String> senders = Collections.emptyList();
      private boolean sendersSet = false;
      private List<String> subjects = Collections.emptyList();
      private boolean subjectsSet = false;
      private List<String> folders = Collections.emptyList();
      private boolean foldersSet = false;

      @Override
      public String getName()  {
        return name;
      }

      public void setName(String name) {
        this.nameSet = true;
        this.name = name;
      }

      @Override
      public List<String> getSenders()  {
        return senders;
      }

      public void setSenders(List<String> senders) {
        this.sendersSet = true;
        this.senders = senders;
      }

      @Override
      public List<String> getSubjects()  {
        return subjects;
      }

      public void setSubjects(List<String> subjects) {
        this.subjectsSet = true;
        this.subjects = subjects;
      }

      @Override
      public List<String> getFolders()  {
        return folders;
      }

      public void setFolders(List<String> folders) {
        this.foldersSet = true;
        this.folders = folders;
      }
    }

    /**
     * positions holds Integers; the default is an immutable empty list.
     */
    public static class PositionsConfigImpl implements FeatureFlags.PositionsConfig {
      private String name = "";
      private boolean nameSet = false;
      private List<Integer> positions = Collections.emptyList();
      private boolean positionsSet = false;

      @Override
      public String getName()  {
        return name;
      }

      public void setName(String name) {
        this.nameSet = true;
        this.name = name;
      }

      @Override
      public List<Integer> getPositions()  {
        return positions;
      }

      public void setPositions(List<Integer> positions) {
        this.positionsSet = true;
        this.positions = positions;
      }
    }

    /**
     * Merge rule as elsewhere: fields already set here are kept, and unset ones take src's value
     * only if src marked it set.
     */
    public static class DarkModeSettings implements FeatureFlags.WelcomeLoginScreenConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean showRegistration = false;
      private boolean showRegistrationSet = false;
      private String layout = "small_mobile";
      private boolean layoutSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean isShowRegistration()  {
        return showRegistration;
      }

      @Override
      public boolean isShowRegistrationSet()  {
        return showRegistrationSet;
      }

      public void setShowRegistration(Boolean showRegistration) {
        this.showRegistrationSet = true;
        this.showRegistration = showRegistration;
      }

      @Override
      public String getLayout()  {
        return layout;
      }

      @Override
      public boolean isLayoutSet()  {
        return layoutSet;
      }

      public void setLayout(String layout) {
        this.layoutSet = true;
        this.layout = layout;
      }

      @Override
      public void mergeFrom(FeatureFlags.WelcomeLoginScreenConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!showRegistrationSet && src.isShowRegistrationSet()) {
          setShowRegistration(src.isShowRegistration());
        }

        if (!layoutSet && src.isLayoutSet()) {
          setLayout(src.getLayout());
        }
      }
    }

    /**
     * schedules merges as a whole list; individual AppUpdateSettings entries are not merged with
     * each other.
     */
    public static class ThemeSettings implements FeatureFlags.AppUpdateConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private List<FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig> schedules = Collections.emptyList();
      private boolean schedulesSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig> getSchedules()  {
        return schedules;
      }

      @Override
      public boolean isSchedulesSet()  {
        return schedulesSet;
      }

      public void setSchedules(List<FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig> schedules) {
        this.schedulesSet = true;
        this.schedules = schedules;
      }

      @Override
      public void mergeFrom(FeatureFlags.AppUpdateConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!schedulesSet && src.isSchedulesSet()) {
          setSchedules(src.getSchedules());
        }
      }

      /**
       * Plain schedule entry with no mergeFrom; its set flags are not exposed.
       */
      public static class AppUpdateSettings implements FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig {
        private String dateFormat = "";
        private boolean dateFormatSet = false;
        private String strategy = "date";
        private boolean strategySet = false;
        private String acceptMode = "flexible_accept";
        private boolean acceptModeSet = false;
        private Integer startHour = 0;
        private boolean startHourSet = false;
        /**
         * Integer.MAX_VALUE as the default end leaves the range open at the top.
         */
        private Integer endHour = Integer.MAX_VALUE;
        private boolean endHourSet = false;
        /**
         * 24 hours between attempts by default, up to maxAttempts = 3.
         */
        private Integer intervalHours = 24;
        private boolean intervalHoursSet = false;
        private Integer maxAttempts = 3;
        private boolean maxAttemptsSet = false;

        @Override
        public String getDateFormat()  {
          return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
          this.dateFormatSet = true;
          this.dateFormat = dateFormat;
        }

        @Override
        public String getStrategy()  {
          return strategy;
        }

        public void setStrategy(String strategy) {
          this.strategySet = true;
          this.strategy = strategy;
        }

        @Override
        public String getAcceptMode()  {
          return acceptMode;
        }

        public void setAcceptMode(String acceptMode) {
          this.acceptModeSet = true;
          this.acceptMode = acceptMode;
        }

        @Override
        public Integer getStartHour()  {
          return startHour;
        }

        public void setStartHour(Integer startHour) {
          this.startHourSet = true;
          this.startHour = startHour;
        }

        @Override
        public Integer getEndHour()  {
          return endHour;
        }

        public void setEndHour(Integer endHour) {
          this.endHourSet = true;
          this.endHour = endHour;
        }

        @Override
        public Integer getIntervalHours()  {
          return intervalHours;
        }

        public void setIntervalHours(Integer intervalHours) {
          this.intervalHoursSet = true;
          this.intervalHours = intervalHours;
        }

        @Override
        public Integer getMaxAttempts()  {
          return maxAttempts;
        }

        public void setMaxAttempts(Integer maxAttempts) {
          this.maxAttemptsSet = true;
          this.maxAttempts = maxAttempts;
        }
      }
    }

    /**
     * version starts at 1; the URL defaults are plain constants, used until a setter or merge
     * replaces them.
     */
    public static class NotificationSettings implements FeatureFlags.BonusOfflineConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean showBanner = false;
      private boolean showBannerSet = false;
      private Boolean showPromo = false;
      private boolean showPromoSet = false;
      private Boolean showNotification = false;
      private boolean showNotificationSet = false;
      private Integer version = 1;
      private boolean versionSet = false;
      private String infoUrl = "https://help.example/help/bonus/offline/ua?utm_source=app&utm_medium=android";
      private boolean infoUrlSet = false;
      private String supportUrl = "https://help.example/help/bonus/offline/support?utm_source=app&utm_medium=android";
      private boolean supportUrlSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean isShowBanner()  {
        return showBanner;
      }

      @Override
      public boolean isShowBannerSet()  {
        return showBannerSet;
      }

      public void setShowBanner(Boolean showBanner) {
        this.showBannerSet = true;
        this.showBanner = showBanner;
      }

      @Override
      public Boolean isShowPromo()  {
        return showPromo;
      }

      @Override
      public boolean isShowPromoSet()  {
        return showPromoSet;
      }

      public void setShowPromo(Boolean showPromo) {
        this.showPromoSet = true;
        this.showPromo = showPromo;
      }

      @Override
      public Boolean isShowNotification()  {
        return showNotification;
      }

      @Override
      public boolean isShowNotificationSet()  {
        return showNotificationSet;
      }

      public void setShowNotification(Boolean showNotification) {
        this.showNotificationSet = true;
        this.showNotification = showNotification;
      }

      @Override
      public Integer getVersion()  {
        return version;
      }

      @Override
      public boolean isVersionSet()  {
        return versionSet;
      }

      public void setVersion(Integer version) {
        this.versionSet = true;
        this.version = version;
      }

      @Override
      public String getInfoUrl()  {
        return infoUrl;
      }

      @Override
      public boolean isInfoUrlSet()  {
        return infoUrlSet;
      }

      public void setInfoUrl(String infoUrl) {
        this.infoUrlSet = true;
        this.infoUrl = infoUrl;
      }

      @Override
      public String getSupportUrl()  {
        return supportUrl;
      }

      @Override
      public boolean isSupportUrlSet()  {
        return supportUrlSet;
      }

      public void setSupportUrl(String supportUrl) {
        this.supportUrlSet = true;
        this.supportUrl = supportUrl;
      }

      @Override
      public void mergeFrom(FeatureFlags.BonusOfflineConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!showBannerSet && src.isShowBannerSet()) {
          setShowBanner(src.isShowBanner());
        }

        if (!showPromoSet && src.isShowPromoSet()) {
          setShowPromo(src.isShowPromo());
        }

        if (!showNotificationSet && src.isShowNotificationSet()) {
          setShowNotification(src.isShowNotification());
        }

        if (!versionSet && src.isVersionSet()) {
          setVersion(src.getVersion());
        }

        if (!infoUrlSet && src.isInfoUrlSet()) {
          setInfoUrl(src.getInfoUrl());
        }

        if (!supportUrlSet && src.isSupportUrlSet()) {
          setSupportUrl(src.getSupportUrl());
        }
      }
    }

    /**
     * Two independent string fields, each filled in separately on merge.
     */
    public static class SwipeSettings implements FeatureFlags.MenuItemPromoConfig {
      private String title = "";
      private boolean titleSet = false;
      private String style = "none";
      private boolean styleSet = false;

      @Override
      public String getTitle()  {
        return title;
      }

      @Override
      public boolean isTitleSet()  {
        return titleSet;
      }

      public void setTitle(String title) {
        this.titleSet = true;
        this.title = title;
      }

      @Override
      public String getStyle()  {
        return style;
      }

      @Override
      public boolean isStyleSet()  {
        return styleSet;
      }

      public void setStyle(String style) {
        this.styleSet = true;
        this.style = style;
      }

      @Override
      public void mergeFrom(FeatureFlags.MenuItemPromoConfig src) {

        if (!titleSet && src.isTitleSet()) {
          setTitle(src.getTitle());
        }

        if (!styleSet && src.isStyleSet()) {
          setStyle(src.getStyle());
        }
      }
    }

    /**
     * Default hours 9, 13 and 19 are hour-of-day values; delay and interval are in minutes (60 =
     * one hour).
     */
    public static class SnoozeSettings implements FeatureFlags.ImportantLetterReminderConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Integer morningHour = 9;
      private boolean morningHourSet = false;
      private Integer afternoonHour = 13;
      private boolean afternoonHourSet = false;
      private Integer eveningHour = 19;
      private boolean eveningHourSet = false;
      private Integer delayMinutes = 60;
      private boolean delayMinutesSet = false;
      private Integer maxCount = 5;
      private boolean maxCountSet = false;
      private Integer intervalMinutes = 60;
      private boolean intervalMinutesSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMorningHour()  {
        return morningHour;
      }

      @Override
      public boolean isMorningHourSet()  {
        return morningHourSet;
      }

      public void setMorningHour(Integer morningHour) {
        this.morningHourSet = true;
        this.morningHour = morningHour;
      }

      @Override
      public Integer getAfternoonHour()  {
        return afternoonHour;
      }

      @Override
      public boolean isAfternoonHourSet()  {
        return afternoonHourSet;
      }

      public void setAfternoonHour(Integer afternoonHour) {
        this.afternoonHourSet = true;
        this.afternoonHour = afternoonHour;
      }

      @Override
      public Integer getEveningHour()  {
        return eveningHour;
      }

      @Override
      public boolean isEveningHourSet()  {
        return eveningHourSet;
      }

      public void setEveningHour(Integer eveningHour) {
        this.eveningHourSet = true;
        this.eveningHour = eveningHour;
      }

      @Override
      public Integer getDelayMinutes()  {
        return delayMinutes;
      }

      @Override
      public boolean isDelayMinutesSet()  {
        return delayMinutesSet;
      }

      public void setDelayMinutes(Integer delayMinutes) {
        this.delayMinutesSet = true;
        this.delayMinutes = delayMinutes;
      }

      @Override
      public Integer getMaxCount()  {
        return maxCount;
      }

      @Override
      public boolean isMaxCountSet()  {
        return maxCountSet;
      }

      public void setMaxCount(Integer maxCount) {
        this.maxCountSet = true;
        this.maxCount = maxCount;
      }

      @Override
      public Integer getIntervalMinutes()  {
        return intervalMinutes;
      }

      @Override
      public boolean isIntervalMinutesSet()  {
        return intervalMinutesSet;
      }

      public void setIntervalMinutes(Integer intervalMinutes) {
        this.intervalMinutesSet = true;
        this.intervalMinutes = intervalMinutes;
      }

      @Override
      public void mergeFrom(FeatureFlags.ImportantLetterReminderConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!morningHourSet && src.isMorningHourSet()) {
          setMorningHour(src.getMorningHour());
        }

        if (!afternoonHourSet && src.isAfternoonHourSet()) {
          setAfternoonHour(src.getAfternoonHour());
        }

        if (!eveningHourSet && src.isEveningHourSet()) {
          setEveningHour(src.getEveningHour());
        }

        if (!delayMinutesSet && src.isDelayMinutesSet()) {
          setDelayMinutes(src.getDelayMinutes());
        }

        if (!maxCountSet && src.isMaxCountSet()) {
          setMaxCount(src.getMaxCount());
        }

        if (!intervalMinutesSet && src.isIntervalMinutesSet()) {
          setIntervalMinutes(src.getIntervalMinutes());
        }
      }
    }

    /**
     * Defaults allow 3 shows with 30 days between them.
     */
    public static class ArchiveSettings implements FeatureFlags.NotificationFilterPromoConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Integer maxShows = 3;
      private boolean maxShowsSet = false;
      private Integer intervalDays = 30;
      private boolean intervalDaysSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMaxShows()  {
        return maxShows;
      }

      @Override
      public boolean isMaxShowsSet()  {
        return maxShowsSet;
      }

      public void setMaxShows(Integer maxShows) {
        this.maxShowsSet = true;
        this.maxShows = maxShows;
      }

      @Override
      public Integer getIntervalDays()  {
        return intervalDays;
      }

      @Override
      public boolean isIntervalDaysSet()  {
        return intervalDaysSet;
      }

      public void setIntervalDays(Integer intervalDays) {
        this.intervalDaysSet = true;
        this.intervalDays = intervalDays;
      }

      @Override
      public void mergeFrom(FeatureFlags.NotificationFilterPromoConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!maxShowsSet && src.isMaxShowsSet()) {
          setMaxShows(src.getMaxShows());
        }

        if (!intervalDaysSet && src.isIntervalDaysSet()) {
          setIntervalDays(src.getIntervalDays());
        }
      }
    }

    /**
     * maxShows defaults to 1 here, compared with 3 in ArchiveSettings.
     */
    public static class SwipeActionSettings implements FeatureFlags.QuickActionsDto {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Integer maxShows = 1;
      private boolean maxShowsSet = false;
      private String style = "small_swipe_with_background";
      private boolean styleSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMaxShows()  {
        return maxShows;
      }

      @Override
      public boolean isMaxShowsSet()  {
        return maxShowsSet;
      }

      public void setMaxShows(Integer maxShows) {
        this.maxShowsSet = true;
        this.maxShows = maxShows;
      }

      @Override
      public String getStyle()  {
        return style;
      }

      @Override
      public boolean isStyleSet()  {
        return styleSet;
      }

      public void setStyle(String style) {
        this.styleSet = true;
        this.style = style;
      }

      @Override
      public void mergeFrom(FeatureFlags.QuickActionsDto src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!maxShowsSet && src.isMaxShowsSet()) {
          setMaxShows(src.getMaxShows());
        }

        if (!styleSet && src.isStyleSet()) {
          setStyle(src.getStyle());
        }
      }
    }

    /**
     * Holds only a nested actions object; merge always recurses into it, regardless of actionsSet.
     */
    public static class ActionSettings implements FeatureFlags.BarActionsConfig {
      /**
       * Created per instance, so the recursive merge never writes into a shared default.
       */
      private FeatureFlags.BarActionsConfig.Actions actions = new ActionSettings.ActionsImpl();
      private boolean actionsSet = false;

      @Override
      public FeatureFlags.BarActionsConfig.Actions getActions()  {
        return actions;
      }

      @Override
      public boolean isActionsSet()  {
        return actionsSet;
      }

      public void setActions(FeatureFlags.BarActionsConfig.Actions actions) {
        this.actionsSet = true;
        this.actions = actions;
      }

      @Override
      public void mergeFrom(FeatureFlags.BarActionsConfig src) {

        // src.getActions() must not be null, or this throws.
        actions.mergeFrom(src.getActions());
      }

      /**
       * Three independent lists, each taken whole from src only when unset here.
       */
      public static class ActionsImpl implements FeatureFlags.BarActionsConfig.Actions {
        private List<String> primary = Collections.emptyList();
        private boolean primarySet = false;
        private List<String> secondary = Collections.emptyList();
        private boolean secondarySet = false;
        private List<String> hidden = Collections.emptyList();
        private boolean hiddenSet = false;

        @Override
        public List<String> getPrimary()  {
          return primary;
        }

        @Override
        public boolean isPrimarySet()  {
          return primarySet;
        }

        public void setPrimary(List<String> primary) {
          this.primarySet = true;
          this.primary = primary;
        }

        @Override
        public List<String> getSecondary()  {
          return secondary;
        }

        @Override
        public boolean isSecondarySet()  {
          return secondarySet;
        }

        public void setSecondary(List<String> secondary) {
          this.secondarySet = true;
          this.secondary = secondary;
        }

        @Override
        public List<String> getHidden()  {
          return hidden;
        }

        @Override
        public boolean isHiddenSet()  {
          return hiddenSet;
        }

        public void setHidden(List<String> hidden) {
          this.hiddenSet = true;
          this.hidden = hidden;
        }

        @Override
        public void mergeFrom(FeatureFlags.BarActionsConfig.Actions src) {

          if (!primarySet && src.isPrimarySet()) {
            setPrimary(src.getPrimary());
          }

          if (!secondarySet && src.isSecondarySet()) {
            setSecondary(src.getSecondary());
          }

          if (!hiddenSet && src.isHiddenSet()) {
            setHidden(src.getHidden());
          }
        }
      }
    }

    /**
     * title and text default to the empty string rather than null.
     */
    public static class ListSettings implements FeatureFlags.HighlightsConfig {
      private String title = "";
      private boolean titleSet = false;
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean showIcon = false;
      private boolean showIconSet = false;
      private String text = "";
      private boolean textSet = false;
      private Boolean showCounter = false;
      private boolean showCounterSet = false;

      @Override
      public String getTitle()  {
        return title;
      }

      @Override
      public boolean isTitleSet()  {
        return titleSet;
      }

      public void setTitle(String title) {
        this.titleSet = true;
        this.title = title;
      }

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean isShowIcon()  {
        return showIcon;
      }

      @Override
      public boolean isShowIconSet()  {
        return showIconSet;
      }

      public void setShowIcon(Boolean showIcon) {
        this.showIconSet = true;
        this.showIcon = showIcon;
      }

      @Override
      public String getText()  {
        return text;
      }

      @Override
      public boolean isTextSet()  {
        return textSet;
      }

      public void setText(String text) {
        this.textSet = true;
        this.text = text;
      }

      @Override
      public Boolean isShowCounter()  {
        return showCounter;
      }

      @Override
      public boolean isShowCounterSet()  {
        return showCounterSet;
      }

      public void setShowCounter(Boolean showCounter) {
        this.showCounterSet = true;
        this.showCounter = showCounter;
      }

      @Override
      public void mergeFrom(FeatureFlags.HighlightsConfig src) {

        if (!titleSet && src.isTitleSet()) {
          setTitle(src.getTitle());
        }

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!showIconSet && src.isShowIconSet()) {
          setShowIcon(src.isShowIcon());
        }

        if (!textSet && src.isTextSet()) {
          setText(src.getText());
        }

        if (!showCounterSet && src.isShowCounterSet()) {
          setShowCounter(src.isShowCounter());
        }
      }
    }

    /**
     * minCount 0 and maxCount Integer.MAX_VALUE make the default range cover every count.
     */
    public static class ReadingSettings implements FeatureFlags.EditModeTutorialConfig {
      private Boolean enabled = true;
      private boolean enabledSet = false;
      private Integer minCount = 0;
      private boolean minCountSet = false;
      private Integer maxCount = Integer.MAX_VALUE;
      private boolean maxCountSet = false;
      private Integer delay = 0;
      private boolean delaySet = false;
      private Integer showCount = 0;
      private boolean showCountSet = false;
      private String animationType = "slide";
      private boolean animationTypeSet = false;
      private FeatureFlags.EditModeTutorialConfig.Options options = new ReadingSettings.OptionsImpl();
      private boolean optionsSet = false;
      private FeatureFlags.EditModeTutorialConfig.Animation animation = new ReadingSettings.AnimationImpl();
      private boolean animationSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMinCount()  {
        return minCount;
      }

      @Override
      public boolean isMinCountSet()  {
        return minCountSet;
      }

      public void setMinCount(Integer minCount) {
        this.minCountSet = true;
        this.minCount = minCount;
      }

      @Override
      public Integer getMaxCount()  {
        return maxCount;
      }

      @Override
      public boolean isMaxCountSet()  {
        return maxCountSet;
      }

      public void setMaxCount(Integer maxCount) {
        this.maxCountSet = true;
        this.maxCount = maxCount;
      }

      @Override
      public Integer getDelay()  {
        return delay;
      }

      @Override
      public boolean isDelaySet()  {
        return delaySet;
      }

      public void setDelay(Integer delay) {
        this.delaySet = true;
        this.delay = delay;
      }

      @Override
      public Integer getShowCount()  {
        return showCount;
      }

      @Override
      public boolean isShowCountSet()  {
        return showCountSet;
      }

      public void setShowCount(Integer showCount) {
        this.showCountSet = true;
        this.showCount = showCount;
      }

      @Override
      public String getAnimationType()  {
        return animationType;
      }

      @Override
      public boolean isAnimationTypeSet()  {
        return animationTypeSet;
      }

      public void setAnimationType(String animationType) {
        this.animationTypeSet = true;
        this.animationType = animationType;
      }

      @Override
      public FeatureFlags.EditModeTutorialConfig.Options getOptions()  {
        return options;
      }

      @Override
      public boolean isOptionsSet()  {
        return optionsSet;
      }

      public void setOptions(FeatureFlags.EditModeTutorialConfig.Options options) {
        this.optionsSet = true;
        this.options = options;
      }

      @Override
      public FeatureFlags.EditModeTutorialConfig.Animation getAnimation()  {
        return animation;
      }

      @Override
      public boolean isAnimationSet()  {
        return animationSet;
      }

      public void setAnimation(FeatureFlags.EditModeTutorialConfig.Animation animation) {
        this.animationSet = true;
        this.animation = animation;
      }

      @Override
      public void mergeFrom(FeatureFlags.EditModeTutorialConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!minCountSet && src.isMinCountSet()) {
          setMinCount(src.getMinCount());
        }

        if (!maxCountSet && src.isMaxCountSet()) {
          setMaxCount(src.getMaxCount());
        }

        if (!delaySet && src.isDelaySet()) {
          setDelay(src.getDelay());
        }

        if (!showCountSet && src.isShowCountSet()) {
          setShowCount(src.getShowCount());
        }

        if (!animationTypeSet && src.isAnimationTypeSet()) {
          setAnimationType(src.getAnimationType());
        }

        // Recurses into options and animation after the scalar fields; src must supply non-null
        // nested objects.
        options.mergeFrom(src.getOptions());

        animation.mergeFrom(src.getAnimation());
      }

      /**
       * Single-field config; the default name is a plain literal.
       */
      public static class AnimationImpl implements FeatureFlags.EditModeTutorialConfig.Animation {
        private String name = "pulsar";
        private boolean nameSet = false;

        @Override
        public String getName()  {
          return name;
        }

        @Override
        public boolean isNameSet()  {
          return nameSet;
        }

        public void setName(String name) {
          this.nameSet = true;
          this.name = name;
        }

        @Override
        public void mergeFrom(FeatureFlags.EditModeTutorialConfig.Animation src) {

          if (!nameSet && src.isNameSet()) {
            setName(src.getName());
          }
        }
      }

      /**
       * showHint and showArrow default to true, showOnce to false.
       */
      public static class OptionsImpl implements FeatureFlags.EditModeTutorialConfig.Options {
        private Boolean showOnce = false;
        private boolean showOnceSet = false;
        private Boolean showHint = true;
        private boolean showHintSet = false;
        private Boolean showArrow = true;
        private boolean showArrowSet = false;

        @Override
        public Boolean isShowOnce()  {
          return showOnce;
        }

        @Override
        public boolean isShowOnceSet()  {
          return showOnceSet;
        }

        public void setShowOnce(Boolean showOnce) {
          this.showOnceSet = true;
          this.showOnce = showOnce;
        }

        @Override
        public Boolean isShowHint()  {
          return showHint;
        }

        @Override
        public boolean isShowHintSet()  {
          return showHintSet;
        }

        public void setShowHint(Boolean showHint) {
          this.showHintSet = true;
          this.showHint = showHint;
        }

        @Override
        public Boolean isShowArrow()  {
          return showArrow;
        }

        @Override
        public boolean isShowArrowSet()  {
          return showArrowSet;
        }

        public void setShowArrow(Boolean showArrow) {
          this.showArrowSet = true;
          this.showArrow = showArrow;
        }

        @Override
        public void mergeFrom(FeatureFlags.EditModeTutorialConfig.Options src) {

          if (!showOnceSet && src.isShowOnceSet()) {
            setShowOnce(src.isShowOnce());
          }

          if (!showHintSet && src.isShowHintSet()) {
            setShowHint(src.isShowHint());
          }

          if (!showArrowSet && src.isShowArrowSet()) {
            setShowArrow(src.isShowArrow());
          }
        }
      }
    }

    /**
     * Merge sets the enabled flag if unset, then recurses into buttons and texts; both nested
     * objects on src must be non-null.
     */
    public static class ComposeSettings implements FeatureFlags.MassOperationsSearchConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private FeatureFlags.MassOperationsSearchConfig.Buttons buttons = new ComposeSettings.ButtonsImpl();
      private boolean buttonsSet = false;
      private FeatureFlags.MassOperationsSearchConfig.Texts texts = new ComposeSettings.TextsImpl();
      private boolean textsSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public FeatureFlags.MassOperationsSearchConfig.Buttons getButtons()  {
        return buttons;
      }

      @Override
      public boolean isButtonsSet()  {
        return buttonsSet;
      }

      public void setButtons(FeatureFlags.MassOperationsSearchConfig.Buttons buttons) {
        this.buttonsSet = true;
        this.buttons = buttons;
      }

      @Override
      public FeatureFlags.MassOperationsSearchConfig.Texts getTexts()  {
        return texts;
      }

      @Override
      public boolean isTextsSet()  {
        return textsSet;
      }

      public void setTexts(FeatureFlags.MassOperationsSearchConfig.Texts texts) {
        this.textsSet = true;
        this.texts = texts;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsSearchConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        buttons.mergeFrom(src.getButtons());

        texts.mergeFrom(src.getTexts());
      }

      /**
       * Text fields default to null, so unset texts read as null rather than empty.
       */
      public static class TextsImpl implements FeatureFlags.MassOperationsSearchConfig.Texts {
        private String title = null;
        private boolean titleSet = false;
        private String subtitle = null;
        private boolean subtitleSet = false;
        private String confirmText = null;
        private boolean confirmTextSet = false;
        private String cancelText = null;
        private boolean cancelTextSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        @Override
        public boolean isTitleSet()  {
          return titleSet;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getSubtitle()  {
          return subtitle;
        }

        @Override
        public boolean isSubtitleSet()  {
          return subtitleSet;
        }

        public void setSubtitle(String subtitle) {
          this.subtitleSet = true;
          this.subtitle = subtitle;
        }

        @Override
        public String getConfirmText()  {
          return confirmText;
        }

        @Override
        public boolean isConfirmTextSet()  {
          return confirmTextSet;
        }

        public void setConfirmText(String confirmText) {
          this.confirmTextSet = true;
          this.confirmText = confirmText;
        }

        @Override
        public String getCancelText()  {
          return cancelText;
        }

        @Override
        public boolean isCancelTextSet()  {
          return cancelTextSet;
        }

        public void setCancelText(String cancelText) {
          this.cancelTextSet = true;
          this.cancelText = cancelText;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Texts src) {

          if (!titleSet && src.isTitleSet()) {
            setTitle(src.getTitle());
          }

          if (!subtitleSet && src.isSubtitleSet()) {
            setSubtitle(src.getSubtitle());
          }

          if (!confirmTextSet && src.isConfirmTextSet()) {
            setConfirmText(src.getConfirmText());
          }

          if (!cancelTextSet && src.isCancelTextSet()) {
            setCancelText(src.getCancelText());
          }
        }
      }

      /**
       * The left and right buttons are merged separately, each by its own set flags.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsSearchConfig.Buttons {
        private FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton left = new ButtonsImpl.LeftButtonImpl();
        private boolean leftSet = false;
        private FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton right = new ButtonsImpl.RightButtonImpl();
        private boolean rightSet = false;

        @Override
        public FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton getLeft()  {
          return left;
        }

        @Override
        public boolean isLeftSet()  {
          return leftSet;
        }

        public void setLeft(FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton left) {
          this.leftSet = true;
          this.left = left;
        }

        @Override
        public FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton getRight()  {
          return right;
        }

        @Override
        public boolean isRightSet()  {
          return rightSet;
        }

        public void setRight(FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton right) {
          this.rightSet = true;
          this.right = right;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons src) {

          // src.getLeft() and src.getRight() must be non-null.
          left.mergeFrom(src.getLeft());

          right.mergeFrom(src.getRight());
        }

        /**
         * type defaults to "just_text" and actions to an immutable empty list.
         */
        public static class RightButtonImpl implements FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton {
          private String type = "just_text";
          private boolean typeSet = false;
          private List<String> actions = Collections.emptyList();
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }

        /**
         * The left button defaults to "select_all" with no actions.
         */
        public static class LeftButtonImpl implements FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton {
          private String type = "select_all";
          private boolean typeSet = false;
          private List<String> actions = Collections.emptyList();
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }
      }
    }

    /**
     * Same structure and merge rules as ComposeSettings, but for the any-folder variant.
     */
    public static class SelectionSettings implements FeatureFlags.MassOperationsAnyFolderConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private FeatureFlags.MassOperationsAnyFolderConfig.Buttons buttons = new SelectionSettings.ButtonsImpl();
      private boolean buttonsSet = false;
      private FeatureFlags.MassOperationsAnyFolderConfig.Texts texts = new SelectionSettings.TextsImpl();
      private boolean textsSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public FeatureFlags.MassOperationsAnyFolderConfig.Buttons getButtons()  {
        return buttons;
      }

      @Override
      public boolean isButtonsSet()  {
        return buttonsSet;
      }

      public void setButtons(FeatureFlags.MassOperationsAnyFolderConfig.Buttons buttons) {
        this.buttonsSet = true;
        this.buttons = buttons;
      }

      @Override
      public FeatureFlags.MassOperationsAnyFolderConfig.Texts getTexts()  {
        return texts;
      }

      @Override
      public boolean isTextsSet()  {
        return textsSet;
      }

      public void setTexts(FeatureFlags.MassOperationsAnyFolderConfig.Texts texts) {
        this.textsSet = true;
        this.texts = texts;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        buttons.mergeFrom(src.getButtons());

        texts.mergeFrom(src.getTexts());
      }

      public static class TextsImpl implements FeatureFlags.MassOperationsAnyFolderConfig.Texts {
        private String title = null;
        private boolean titleSet = false;
        private String subtitle = null;
        private boolean subtitleSet = false;
        private String confirmText = null;
        private boolean confirmTextSet = false;
        private String cancelText = null;
        private boolean cancelTextSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        @Override
        public boolean isTitleSet()  {
          return titleSet;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getSubtitle()  {
          return subtitle;
        }

        @Override
        public boolean isSubtitleSet()  {
          return subtitleSet;
        }

        public void setSubtitle(String subtitle) {
          this.subtitleSet = true;
          this.subtitle = subtitle;
        }

        @Override
        public String getConfirmText()  {
          return confirmText;
        }

        @Override
        public boolean isConfirmTextSet()  {
          return confirmTextSet;
        }

        public void setConfirmText(String confirmText) {
          this.confirmTextSet = true;
          this.confirmText = confirmText;
        }

        @Override
        public String getCancelText()  {
          return cancelText;
        }

        @Override
        public boolean isCancelTextSet()  {
          return cancelTextSet;
        }

        public void setCancelText(String cancelText) {
          this.cancelTextSet = true;
          this.cancelText = cancelText;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Texts src) {

          if (!titleSet && src.isTitleSet()) {
            setTitle(src.getTitle());
          }

          if (!subtitleSet && src.isSubtitleSet()) {
            setSubtitle(src.getSubtitle());
          }

          if (!confirmTextSet && src.isConfirmTextSet()) {
            setConfirmText(src.getConfirmText());
          }

          if (!cancelTextSet && src.isCancelTextSet()) {
            setCancelText(src.getCancelText());
          }
        }
      }

      /**
       * Buttons are merged recursively, left then right.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsAnyFolderConfig.Buttons {
        private FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton left = new ButtonsImpl.LeftButtonImpl();
        private boolean leftSet = false;
        private FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton right = new ButtonsImpl.RightButtonImpl();
        private boolean rightSet = false;

        @Override
        public FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton getLeft()  {
          return left;
        }

        @Override
        public boolean isLeftSet()  {
          return leftSet;
        }

        public void setLeft(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton left) {
          this.leftSet = true;
          this.left = left;
        }

        @Override
        public FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton getRight()  {
          return right;
        }

        @Override
        public boolean isRightSet()  {
          return rightSet;
        }

        public void setRight(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton right) {
          this.rightSet = true;
          this.right = right;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons src) {

          left.mergeFrom(src.getLeft());

          right.mergeFrom(src.getRight());
        }

        public static class RightButtonImpl implements FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton {
          private String type = "just_text";
          private boolean typeSet = false;
          private List<String> actions = Collections.emptyList();
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }

        public static class LeftButtonImpl implements FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton {
          private String type = "select_all";
          private boolean typeSet = false;
          private List<String> actions = Collections.emptyList();
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }
      }
    }

    /**
     * enabled defaults to true here, unlike the other mass-operation configs.
     */
    public static class EditSettings implements FeatureFlags.MassOperationsConfig {
      private Boolean enabled = true;
      private boolean enabledSet = false;
      /**
       * The default folder ids match the string keys of the colors map in ToolbarSettings; change
       * both together.
       */
      private List<Long> folderIds = Arrays.asList(new Long[]{500011L, 500012L, 500013L});
      private boolean folderIdsSet = false;
      private FeatureFlags.MassOperationsConfig.Buttons buttons = new EditSettings.ButtonsImpl();
      private boolean buttonsSet = false;
      private FeatureFlags.MassOperationsConfig.Texts texts = new EditSettings.TextsImpl();
      private boolean textsSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<Long> getFolderIds()  {
        return folderIds;
      }

      @Override
      public boolean isFolderIdsSet()  {
        return folderIdsSet;
      }

      public void setFolderIds(List<Long> folderIds) {
        this.folderIdsSet = true;
        this.folderIds = folderIds;
      }

      @Override
      public FeatureFlags.MassOperationsConfig.Buttons getButtons()  {
        return buttons;
      }

      @Override
      public boolean isButtonsSet()  {
        return buttonsSet;
      }

      public void setButtons(FeatureFlags.MassOperationsConfig.Buttons buttons) {
        this.buttonsSet = true;
        this.buttons = buttons;
      }

      @Override
      public FeatureFlags.MassOperationsConfig.Texts getTexts()  {
        return texts;
      }

      @Override
      public boolean isTextsSet()  {
        return textsSet;
      }

      public void setTexts(FeatureFlags.MassOperationsConfig.Texts texts) {
        this.textsSet = true;
        this.texts = texts;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        // The folder id list is taken whole from src only when unset here.
        if (!folderIdsSet && src.isFolderIdsSet()) {
          setFolderIds(src.getFolderIds());
        }

        buttons.mergeFrom(src.getButtons());

        texts.mergeFrom(src.getTexts());
      }

      public static class TextsImpl implements FeatureFlags.MassOperationsConfig.Texts {
        private String title = null;
        private boolean titleSet = false;
        private String subtitle = null;
        private boolean subtitleSet = false;
        private String confirmText = null;
        private boolean confirmTextSet = false;
        private String cancelText = null;
        private boolean cancelTextSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        @Override
        public boolean isTitleSet()  {
          return titleSet;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getSubtitle()  {
          return subtitle;
        }

        @Override
        public boolean isSubtitleSet()  {
          return subtitleSet;
        }

        public void setSubtitle(String subtitle) {
          this.subtitleSet = true;
          this.subtitle = subtitle;
        }

        @Override
        public String getConfirmText()  {
          return confirmText;
        }

        @Override
        public boolean isConfirmTextSet()  {
          return confirmTextSet;
        }

        public void setConfirmText(String confirmText) {
          this.confirmTextSet = true;
          this.confirmText = confirmText;
        }

        @Override
        public String getCancelText()  {
          return cancelText;
        }

        @Override
        public boolean isCancelTextSet()  {
          return cancelTextSet;
        }

        public void setCancelText(String cancelText) {
          this.cancelTextSet = true;
          this.cancelText = cancelText;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsConfig.Texts src) {

          if (!titleSet && src.isTitleSet()) {
            setTitle(src.getTitle());
          }

          if (!subtitleSet && src.isSubtitleSet()) {
            setSubtitle(src.getSubtitle());
          }

          if (!confirmTextSet && src.isConfirmTextSet()) {
            setConfirmText(src.getConfirmText());
          }

          if (!cancelTextSet && src.isCancelTextSet()) {
            setCancelText(src.getCancelText());
          }
        }
      }

      /**
       * Same recursive button merge as the other ButtonsImpl classes.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsConfig.Buttons {
        private FeatureFlags.MassOperationsConfig.Buttons.LeftButton left = new ButtonsImpl.LeftButtonImpl();
        private boolean leftSet = false;
        private FeatureFlags.MassOperationsConfig.Buttons.RightButton right = new ButtonsImpl.RightButtonImpl();
        private boolean rightSet = false;

        @Override
        public FeatureFlags.MassOperationsConfig.Buttons.LeftButton getLeft()  {
          return left;
        }

        @Override
        public boolean isLeftSet()  {
          return leftSet;
        }

        public void setLeft(FeatureFlags.MassOperationsConfig.Buttons.LeftButton left) {
          this.leftSet = true;
          this.left = left;
        }

        @Override
        public FeatureFlags.MassOperationsConfig.Buttons.RightButton getRight()  {
          return right;
        }

        @Override
        public boolean isRightSet()  {
          return rightSet;
        }

        public void setRight(FeatureFlags.MassOperationsConfig.Buttons.RightButton right) {
          this.rightSet = true;
          this.right = right;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons src) {

          left.mergeFrom(src.getLeft());

          right.mergeFrom(src.getRight());
        }

        /**
         * The default action list is fixed-size from Arrays.asList; replace it with setActions
         * rather than adding to it.
         */
        public static class RightButtonImpl implements FeatureFlags.MassOperationsConfig.Buttons.RightButton {
          private String type = "just_text";
          private boolean typeSet = false;
          private List<String> actions = Arrays.asList(new String[]{"mark_all_read", "select_all", "delete_all",
              "mute_unmute_notifications"});
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons.RightButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }

        /**
         * Left defaults to type "edit" and shares the same default action names as the right
         * button, in separate list objects.
         */
        public static class LeftButtonImpl implements FeatureFlags.MassOperationsConfig.Buttons.LeftButton {
          private String type = "edit";
          private boolean typeSet = false;
          private List<String> actions = Arrays.asList(new String[]{"mark_all_read", "select_all", "delete_all",
              "mute_unmute_notifications"});
          private boolean actionsSet = false;

          @Override
          public String getType()  {
            return type;
          }

          @Override
          public boolean isTypeSet()  {
            return typeSet;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public List<String> getActions()  {
            return actions;
          }

          @Override
          public boolean isActionsSet()  {
            return actionsSet;
          }

          public void setActions(List<String> actions) {
            this.actionsSet = true;
            this.actions = actions;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons.LeftButton src) {

            if (!typeSet && src.isTypeSet()) {
              setType(src.getType());
            }

            if (!actionsSet && src.isActionsSet()) {
              setActions(src.getActions());
            }
          }
        }
      }
    }

    /**
     * The colors default is keyed by folder id as a String, while folderIds holds Longs; lookups
     * must convert between the two.
     */
    public static class ToolbarSettings implements FeatureFlags.MetaSource {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private List<Long> folderIds = Collections.emptyList();
      private boolean folderIdsSet = false;
      private FeatureFlags.MetaSource.Labels labels = new ToolbarSettings.LabelsImpl();
      private boolean labelsSet = false;
      /**
       * Double-brace initialisation creates an anonymous HashMap subclass per instance, filled at
       * construction. It does not count as set, so a source's colors still replace it whole on
       * merge.
       */
      private Map<String, FeatureFlags.MetaSource.Colors> colors = new HashMap<String, FeatureFlags.MetaSource.Colors>() {
        {
          ToolbarSettings.ColorsImpl blueColors = new ToolbarSettings.ColorsImpl();
          // Setting colors through the setters marks them set inside ColorsImpl, but ColorsImpl
          // exposes no set flags, so it has no effect on merging.
          blueColors.setBackgroundColor("#ff4F6DDC");
          blueColors.setTextColor("#ffffffff");
          put("500011", blueColors);
          ToolbarSettings.ColorsImpl greenColors = new ToolbarSettings.ColorsImpl();
          greenColors.setBackgroundColor("#ff07bb3f");
          greenColors.setTextColor("#ffffffff");
          put("500012", greenColors);
          ToolbarSettings.ColorsImpl orangeColors = new ToolbarSettings.ColorsImpl();
          orangeColors.setBackgroundColor("#fffc8a15");
          orangeColors.setTextColor("#ffffffff");
          put("500013", orangeColors);
        }
      };
      private boolean colorsSet = false;
      private Boolean showIcons = false;
      private boolean showIconsSet = false;
      private Boolean showCounters = false;
      private boolean showCountersSet = false;
      private Boolean showBadges = false;
      private boolean showBadgesSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<Long> getFolderIds()  {
        return folderIds;
      }

      @Override
      public boolean isFolderIdsSet()  {
        return folderIdsSet;
      }

      public void setFolderIds(List<Long> folderIds) {
        this.folderIdsSet = true;
        this.folderIds = folderIds;
      }

      @Override
      public FeatureFlags.MetaSource.Labels getLabels()  {
        return labels;
      }

      @Override
      public boolean isLabelsSet()  {
        return labelsSet;
      }

      public void setLabels(FeatureFlags.MetaSource.Labels labels) {
        this.labelsSet = true;
        this.labels = labels;
      }

      @Override
      public Map<String, FeatureFlags.MetaSource.Colors> getColors()  {
        return colors;
      }

      @Override
      public boolean isColorsSet()  {
        return colorsSet;
      }

      public void setColors(Map<String, FeatureFlags.MetaSource.Colors> colors) {
        this.colorsSet = true;
        this.colors = colors;
      }

      @Override
      public Boolean isShowIcons()  {
        return showIcons;
      }

      @Override
      public boolean isShowIconsSet()  {
        return showIconsSet;
      }

      public void setShowIcons(Boolean showIcons) {
        this.showIconsSet = true;
        this.showIcons = showIcons;
      }

      @Override
      public Boolean isShowCounters()  {
        return showCounters;
      }

      @Override
      public boolean isShowCountersSet()  {
        return showCountersSet;
      }

      public void setShowCounters(Boolean showCounters) {
        this.showCountersSet = true;
        this.showCounters = showCounters;
      }

      @Override
      public Boolean isShowBadges()  {
        return showBadges;
      }

      @Override
      public boolean isShowBadgesSet()  {
        return showBadgesSet;
      }

      public void setShowBadges(Boolean showBadges) {
        this.showBadgesSet = true;
        this.showBadges = showBadges;
      }

      @Override
      public void mergeFrom(FeatureFlags.MetaSource src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!folderIdsSet && src.isFolderIdsSet()) {
          setFolderIds(src.getFolderIds());
        }

        // labels is merged field by field, while colors below is replaced as a whole map.
        labels.mergeFrom(src.getLabels());

        if (!colorsSet && src.isColorsSet()) {
          setColors(src.getColors());
        }

        if (!showIconsSet && src.isShowIconsSet()) {
          setShowIcons(src.isShowIcons());
        }

        if (!showCountersSet && src.isShowCountersSet()) {
          setShowCounters(src.isShowCounters());
        }

        if (!showBadgesSet && src.isShowBadgesSet()) {
          setShowBadges(src.isShowBadges());
        }
      }

      /**
       * Defaults apply to any ColorsImpl created without setters; there is no mergeFrom here.
       */
      public static class ColorsImpl implements FeatureFlags.MetaSource.Colors {
        private String backgroundColor = "#ffffffff";
        private boolean backgroundColorSet = false;
        private String textColor = "#ff0086b2";
        private boolean textColorSet = false;

        @Override
        public String getBackgroundColor()  {
          return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
          this.backgroundColorSet = true;
          this.backgroundColor = backgroundColor;
        }

        @Override
        public String getTextColor()  {
          return textColor;
        }

        public void setTextColor(String textColor) {
          this.textColorSet = true;
          this.textColor = textColor;
        }
      }

      /**
       * mode defaults to "force_disabled"; the text fields default to empty strings.
       */
      public static class LabelsImpl implements FeatureFlags.MetaSource.Labels {
        private String title = "";
        private boolean titleSet = false;
        private String subtitle = "";
        private boolean subtitleSet = false;
        private String buttonText = "";
        private boolean buttonTextSet = false;
        private String mode = "force_disabled";
        private boolean modeSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        @Override
        public boolean isTitleSet()  {
          return titleSet;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getSubtitle()  {
          return subtitle;
        }

        @Override
        public boolean isSubtitleSet()  {
          return subtitleSet;
        }

        public void setSubtitle(String subtitle) {
          this.subtitleSet = true;
          this.subtitle = subtitle;
        }

        @Override
        public String getButtonText()  {
          return buttonText;
        }

        @Override
        public boolean isButtonTextSet()  {
          return buttonTextSet;
        }

        public void setButtonText(String buttonText) {
          this.buttonTextSet = true;
          this.buttonText = buttonText;
        }

        @Override
        public String getMode()  {
          return mode;
        }

        @Override
        public boolean isModeSet()  {
          return modeSet;
        }

        public void setMode(String mode) {
          this.modeSet = true;
          this.mode = mode;
        }

        @Override
        public void mergeFrom(FeatureFlags.MetaSource.Labels src) {

          if (!titleSet && src.isTitleSet()) {
            setTitle(src.getTitle());
          }

          if (!subtitleSet && src.isSubtitleSet()) {
            setSubtitle(src.getSubtitle());
          }

          if (!buttonTextSet && src.isButtonTextSet()) {
            setButtonText(src.getButtonText());
          }

          if (!modeSet && src.isModeSet()) {
            setMode(src.getMode());
          }
        }
      }
    }

    /**
     * Two independent Boolean flags, each merged separately.
     */
    public static class PrivacySettings implements FeatureFlags.OauthButtonConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean showLabel = false;
      private boolean showLabelSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean isShowLabel()  {
        return showLabel;
      }

      @Override
      public boolean isShowLabelSet()  {
        return showLabelSet;
      }

      public void setShowLabel(Boolean showLabel) {
        this.showLabelSet = true;
        this.showLabel = showLabel;
      }

      @Override
      public void mergeFrom(FeatureFlags.OauthButtonConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!showLabelSet && src.isShowLabelSet()) {
          setShowLabel(src.isShowLabel());
        }
      }
    }

    /**
     * timeout defaults to 5000; the URLs and names are plain constants used until overridden.
     */
    public static class AmpSettings implements FeatureFlags.AmpSettingsConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String viewerUrl = "https://iframe.example/pkgs/amp.viewer/1.0.1/iframe.html";
      private boolean viewerUrlSet = false;
      private String libPrefix = "amp-lib/";
      private boolean libPrefixSet = false;
      private String proxyUrl = "https://amproxy.example/";
      private boolean proxyUrlSet = false;
      private Boolean cacheEnabled = false;
      private boolean cacheEnabledSet = false;
      private Integer timeout = 5000;
      private boolean timeoutSet = false;
      private String viewerName = "AmpViewer";
      private boolean viewerNameSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getViewerUrl()  {
        return viewerUrl;
      }

      @Override
      public boolean isViewerUrlSet()  {
        return viewerUrlSet;
      }

      public void setViewerUrl(String viewerUrl) {
        this.viewerUrlSet = true;
        this.viewerUrl = viewerUrl;
      }

      @Override
      public String getLibPrefix()  {
        return libPrefix;
      }

      @Override
      public boolean isLibPrefixSet()  {
        return libPrefixSet;
      }

      public void setLibPrefix(String libPrefix) {
        this.libPrefixSet = true;
        this.libPrefix = libPrefix;
      }

      @Override
      public String getProxyUrl()  {
        return proxyUrl;
      }

      @Override
      public boolean isProxyUrlSet()  {
        return proxyUrlSet;
      }

      public void setProxyUrl(String proxyUrl) {
        this.proxyUrlSet = true;
        this.proxyUrl = proxyUrl;
      }

      @Override
      public Boolean isCacheEnabled()  {
        return cacheEnabled;
      }

      @Override
      public boolean isCacheEnabledSet()  {
        return cacheEnabledSet;
      }

      public void setCacheEnabled(Boolean cacheEnabled) {
        this.cacheEnabledSet = true;
        this.cacheEnabled = cacheEnabled;
      }

      @Override
      public Integer getTimeout()  {
        return timeout;
      }

      @Override
      public boolean isTimeoutSet()  {
        return timeoutSet;
      }

      public void setTimeout(Integer timeout) {
        this.timeoutSet = true;
        this.timeout = timeout;
      }

      @Override
      public String getViewerName()  {
        return viewerName;
      }

      @Override
      public boolean isViewerNameSet()  {
        return viewerNameSet;
      }

      public void setViewerName(String viewerName) {
        this.viewerNameSet = true;
        this.viewerName = viewerName;
      }

      @Override
      public void mergeFrom(FeatureFlags.AmpSettingsConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!viewerUrlSet && src.isViewerUrlSet()) {
          setViewerUrl(src.getViewerUrl());
        }

        if (!libPrefixSet && src.isLibPrefixSet()) {
          setLibPrefix(src.getLibPrefix());
        }

        if (!proxyUrlSet && src.isProxyUrlSet()) {
          setProxyUrl(src.getProxyUrl());
        }

        if (!cacheEnabledSet && src.isCacheEnabledSet()) {
          setCacheEnabled(src.isCacheEnabled());
        }

        if (!timeoutSet && src.isTimeoutSet()) {
          setTimeout(src.getTimeout());
        }

        if (!viewerNameSet && src.isViewerNameSet()) {
          setViewerName(src.getViewerName());
        }
      }
    }

    /**
     * The URLs default to fixed values, while text and title default to empty.
     */
    public static class LegalSettings implements FeatureFlags.LicenseAgreementConfig {
      private String text = "";
      private boolean textSet = false;
      private String privacyUrl = "https://legal.example/us/app/privacy/";
      private boolean privacyUrlSet = false;
      private String termsUrl = "https://legal.example/us/app/tou/";
      private boolean termsUrlSet = false;
      private String title = "";
      private boolean titleSet = false;

      @Override
      public String getText()  {
        return text;
      }

      @Override
      public boolean isTextSet()  {
        return textSet;
      }

      public void setText(String text) {
        this.textSet = true;
        this.text = text;
      }

      @Override
      public String getPrivacyUrl()  {
        return privacyUrl;
      }

      @Override
      public boolean isPrivacyUrlSet()  {
        return privacyUrlSet;
      }

      public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrlSet = true;
        this.privacyUrl = privacyUrl;
      }

      @Override
      public String getTermsUrl()  {
        return termsUrl;
      }

      @Override
      public boolean isTermsUrlSet()  {
        return termsUrlSet;
      }

      public void setTermsUrl(String termsUrl) {
        this.termsUrlSet = true;
        this.termsUrl = termsUrl;
      }

      @Override
      public String getTitle()  {
        return title;
      }

      @Override
      public boolean isTitleSet()  {
        return titleSet;
      }

      public void setTitle(String title) {
        this.titleSet = true;
        this.title = title;
      }

      @Override
      public void mergeFrom(FeatureFlags.LicenseAgreementConfig src) {

        if (!textSet && src.isTextSet()) {
          setText(src.getText());
        }

        if (!privacyUrlSet && src.isPrivacyUrlSet()) {
          setPrivacyUrl(src.getPrivacyUrl());
        }

        if (!termsUrlSet && src.isTermsUrlSet()) {
          setTermsUrl(src.getTermsUrl());
        }

        if (!titleSet && src.isTitleSet()) {
          setTitle(src.getTitle());
        }
      }
    }

    /**
     * All counters default to 1 except maxItems, which is 10.
     */
    public static class BadgeSettings implements FeatureFlags.AppSyncConfig {
      private Integer interval = 1;
      private boolean intervalSet = false;
      private Integer retries = 1;
      private boolean retriesSet = false;
      private Integer batch = 1;
      private boolean batchSet = false;
      private Integer maxItems = 10;
      private boolean maxItemsSet = false;

      @Override
      public Integer getInterval()  {
        return interval;
      }

      @Override
      public boolean isIntervalSet()  {
        return intervalSet;
      }

      public void setInterval(Integer interval) {
        this.intervalSet = true;
        this.interval = interval;
      }

      @Override
      public Integer getRetries()  {
        return retries;
      }

      @Override
      public boolean isRetriesSet()  {
        return retriesSet;
      }

      public void setRetries(Integer retries) {
        this.retriesSet = true;
        this.retries = retries;
      }

      @Override
      public Integer getBatch()  {
        return batch;
      }

      @Override
      public boolean isBatchSet()  {
        return batchSet;
      }

      public void setBatch(Integer batch) {
        this.batchSet = true;
        this.batch = batch;
      }

      @Override
      public Integer getMaxItems()  {
        return maxItems;
      }

      @Override
      public boolean isMaxItemsSet()  {
        return maxItemsSet;
      }

      public void setMaxItems(Integer maxItems) {
        this.maxItemsSet = true;
        this.maxItems = maxItems;
      }

      @Override
      public void mergeFrom(FeatureFlags.AppSyncConfig src) {

        if (!intervalSet && src.isIntervalSet()) {
          setInterval(src.getInterval());
        }

        if (!retriesSet && src.isRetriesSet()) {
          setRetries(src.getRetries());
        }

        if (!batchSet && src.isBatchSet()) {
          setBatch(src.getBatch());
        }

        if (!maxItemsSet && src.isMaxItemsSet()) {
          setMaxItems(src.getMaxItems());
        }
      }
    }

    /**
     * sortBy defaults to "time" and limit to 10.
     */
    public static class TimeSettings implements FeatureFlags.ScheduleConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String sortBy = "time";
      private boolean sortBySet = false;
      private Integer limit = 10;
      private boolean limitSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getSortBy()  {
        return sortBy;
      }

      @Override
      public boolean isSortBySet()  {
        return sortBySet;
      }

      public void setSortBy(String sortBy) {
        this.sortBySet = true;
        this.sortBy = sortBy;
      }

      @Override
      public Integer getLimit()  {
        return limit;
      }

      @Override
      public boolean isLimitSet()  {
        return limitSet;
      }

      public void setLimit(Integer limit) {
        this.limitSet = true;
        this.limit = limit;
      }

      @Override
      public void mergeFrom(FeatureFlags.ScheduleConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!sortBySet && src.isSortBySet()) {
          setSortBy(src.getSortBy());
        }

        if (!limitSet && src.isLimitSet()) {
          setLimit(src.getLimit());
        }
      }
    }

    /**
     * The default categories list holds the same names as the categories field in
     * FeatureFlagsImpl, but as a separate object.
     */
    public static class InboxSettings implements FeatureFlags.ChangeCategoryConfig {
      private List<String> senders = Collections.emptyList();
      private boolean sendersSet = false;
      private List<String> folders = Collections.emptyList();
      private boolean foldersSet = false;
      private Boolean enabled = true;
      private boolean enabledSet = false;
      private List<String> categories = Arrays.asList(new String[]{"order", "finance", "registration", "travel", "event",
          "fees"});
      private boolean categoriesSet = false;

      @Override
      public List<String> getSenders()  {
        return senders;
      }

      @Override
      public boolean isSendersSet()  {
        return sendersSet;
      }

      public void setSenders(List<String> senders) {
        this.sendersSet = true;
        this.senders = senders;
      }

      @Override
      public List<String> getFolders()  {
        return folders;
      }

      @Override
      public boolean isFoldersSet()  {
        return foldersSet;
      }

      public void setFolders(List<String> folders) {
        this.foldersSet = true;
        this.folders = folders;
      }

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<String> getCategories()  {
        return categories;
      }

      @Override
      public boolean isCategoriesSet()  {
        return categoriesSet;
      }

      public void setCategories(List<String> categories) {
        this.categoriesSet = true;
        this.categories = categories;
      }

      @Override
      public void mergeFrom(FeatureFlags.ChangeCategoryConfig src) {

        if (!sendersSet && src.isSendersSet()) {
          setSenders(src.getSenders());
        }

        if (!foldersSet && src.isFoldersSet()) {
          setFolders(src.getFolders());
        }

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!categoriesSet && src.isCategoriesSet()) {
          setCategories(src.getCategories());
        }
      }
    }

    /**
     * groups and configs are replaced whole from src when unset; entries are not merged
     * individually.
     */
    public static class AttachmentSettings implements FeatureFlags.ResourcesConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private List<FeatureFlags.ResourcesConfig.ResourceGroupConfig> groups = Collections.emptyList();
      private boolean groupsSet = false;
      private List<FeatureFlags.ResourcesConfig.ResourceConfig> configs = Collections.emptyList();
      private boolean configsSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<FeatureFlags.ResourcesConfig.ResourceGroupConfig> getGroups()  {
        return groups;
      }

      @Override
      public boolean isGroupsSet()  {
        return groupsSet;
      }

      public void setGroups(List<FeatureFlags.ResourcesConfig.ResourceGroupConfig> groups) {
        this.groupsSet = true;
        this.groups = groups;
      }

      @Override
      public List<FeatureFlags.ResourcesConfig.ResourceConfig> getConfigs()  {
        return configs;
      }

      @Override
      public boolean isConfigsSet()  {
        return configsSet;
      }

      public void setConfigs(List<FeatureFlags.ResourcesConfig.ResourceConfig> configs) {
        this.configsSet = true;
        this.configs = configs;
      }

      @Override
      public void mergeFrom(FeatureFlags.ResourcesConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!groupsSet && src.isGroupsSet()) {
          setGroups(src.getGroups());
        }

        if (!configsSet && src.isConfigsSet()) {
          setConfigs(src.getConfigs());
        }
      }

      /**
       * Plain holder with no mergeFrom; mapping defaults to a mutable empty map.
       */
      public static class ResourceConfigImpl implements FeatureFlags.ResourcesConfig.ResourceConfig {
        private List<String> names = Collections.emptyList();
        private boolean namesSet = false;
        private String basePath = "";
        private boolean basePathSet = false;
        private String cachePath = "";
        private boolean cachePathSet = false;
        private String localPath = "";
        private boolean localPathSet = false;
        private Map<String, String> mapping = new HashMap<>();
        private boolean mappingSet = false;

        @Override
        public List<String> getNames()  {
          return names;
        }

        public void setNames(List<String> names) {
          this.namesSet = true;
          this.names = names;
        }

        @Override
        public String getBasePath()  {
          return basePath;
        }

        public void setBasePath(String basePath) {
          this.basePathSet = true;
          this.basePath = basePath;
        }

        @Override
        public String getCachePath()  {
          return cachePath;
        }

        public void setCachePath(String cachePath) {
          this.cachePathSet = true;
          this.cachePath = cachePath;
        }

        @Override
        public String getLocalPath()  {
          return localPath;
        }

        public void setLocalPath(String localPath) {
          this.localPathSet = true;
          this.localPath = localPath;
        }

        @Override
        public Map<String, String> getMapping()  {
          return mapping;
        }

        public void setMapping(Map<String, String> mapping) {
          this.mappingSet = true;
          this.mapping = mapping;
        }
      }

      /**
       * name starts as null; items defaults to an immutable empty list.
       */
      public static class ResourceGroupConfigImpl implements FeatureFlags.ResourcesConfig.ResourceGroupConfig {
        private String name;
        private List<FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig> items = Collections.emptyList();
        private boolean itemsSet = false;
        private boolean nameSet = false;

        @Override
        public List<FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig> getItems()  {
          return items;
        }

        public void setItems(List<FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig> items) {
          this.itemsSet = true;
          this.items = items;
        }

        @Override
        public String getName()  {
          return name;
        }

        public void setName(String name) {
          this.nameSet = true;
          this.name = name;
        }

        /**
         * Both fields start as null.
         */
        public static class ResourceItemConfigImpl implements FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig {
          private String name;
          private String url;
          private boolean nameSet = false;
          private boolean urlSet = false;

          @Override
          public String getName()  {
            return name;
          }

          public void setName(String name) {
            this.nameSet = true;
            this.name = name;
          }

          @Override
          public String getUrl()  {
            return url;
          }

          public void setUrl(String url) {
            this.urlSet = true;
            this.url = url;
          }
        }
      }
    }

    /**
     * items and groups are each taken whole from src only when unset here.
     */
    public static class AccountSettings implements FeatureFlags.PlatesDto {
      private List<FeatureFlags.PlatesDto.PlateItem> items = Collections.emptyList();
      private boolean itemsSet = false;
      private List<FeatureFlags.PlatesDto.PlateGroup> groups = Collections.emptyList();
      private boolean groupsSet = false;

      @Override
      public List<FeatureFlags.PlatesDto.PlateItem> getItems()  {
        return items;
      }

      @Override
      public boolean isItemsSet()  {
        return itemsSet;
      }

      public void setItems(List<FeatureFlags.PlatesDto.PlateItem> items) {
        this.itemsSet = true;
        this.items = items;
      }

      @Override
      public List<FeatureFlags.PlatesDto.PlateGroup> getGroups()  {
        return groups;
      }

      @Override
      public boolean isGroupsSet()  {
        return groupsSet;
      }

      public void setGroups(List<FeatureFlags.PlatesDto.PlateGroup> groups) {
        this.groupsSet = true;
        this.groups = groups;
      }

      @Override
      public void mergeFrom(FeatureFlags.PlatesDto src) {

        if (!itemsSet && src.isItemsSet()) {
          setItems(src.getItems());
        }

        if (!groupsSet && src.isGroupsSet()) {
          setGroups(src.getGroups());
        }
      }

      /**
       * All three Integers start as null, so unboxing them unchecked throws.
       */
      public static class NumberPlateImpl implements FeatureFlags.PlatesDto.NumberPlate {
        private Integer value;
        private Integer min;
        private Integer max;
        private boolean valueSet = false;
        private boolean minSet = false;
        private boolean maxSet = false;

        @Override
        public Integer getValue()  {
          return value;
        }

        public void setValue(Integer value) {
          this.valueSet = true;
          this.value = value;
        }

        @Override
        public Integer getMin()  {
          return min;
        }

        public void setMin(Integer min) {
          this.minSet = true;
          this.min = min;
        }

        @Override
        public Integer getMax()  {
          return max;
        }

        public void setMax(Integer max) {
          this.maxSet = true;
          this.max = max;
        }

        /**
         * Double dispatch: the visitor's overload for NumberPlate is chosen at compile time
         * through the static type of this.
         */
        @Override
        public <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * links defaults to an immutable empty list.
       */
      public static class LinkListPlateImpl implements FeatureFlags.PlatesDto.LinkListPlate {
        private List<FeatureFlags.PlatesDto.LinkListPlate.Link> links = Collections.emptyList();
        private boolean linksSet = false;

        @Override
        public List<FeatureFlags.PlatesDto.LinkListPlate.Link> getLinks()  {
          return links;
        }

        public void setLinks(List<FeatureFlags.PlatesDto.LinkListPlate.Link> links) {
          this.linksSet = true;
          this.links = links;
        }

        /**
         * Selects the visitor's LinkListPlate overload.
         */
        @Override
        public <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor) {
          return visitor.visit(this);
        }

        public static class LinkImpl implements FeatureFlags.PlatesDto.LinkListPlate.Link {
          private String title;
          private String url;
          private String icon;
          private boolean titleSet = false;
          private boolean urlSet = false;
          private boolean iconSet = false;

          @Override
          public String getTitle()  {
            return title;
          }

          public void setTitle(String title) {
            this.titleSet = true;
            this.title = title;
          }

          @Override
          public String getUrl()  {
            return url;
          }

          public void setUrl(String url) {
            this.urlSet = true;
            this.url = url;
          }

          @Override
          public String getIcon()  {
            return icon;
          }

          public void setIcon(String icon) {
            this.iconSet = true;
            this.icon = icon;
          }
        }
      }

      /**
       * indexes, from and to all start as null.
       */
      public static class IndexListPlateImpl implements FeatureFlags.PlatesDto.IndexListPlate {
        private List<Integer> indexes;
        private Integer from;
        private Integer to;
        private boolean indexesSet = false;
        private boolean fromSet = false;
        private boolean toSet = false;

        @Override
        public List<Integer> getIndexes()  {
          return indexes;
        }

        public void setIndexes(List<Integer> indexes) {
          this.indexesSet = true;
          this.indexes = indexes;
        }

        @Override
        public Integer getFrom()  {
          return from;
        }

        public void setFrom(Integer from) {
          this.fromSet = true;
          this.from = from;
        }

        @Override
        public Integer getTo()  {
          return to;
        }

        public void setTo(Integer to) {
          this.toSet = true;
          this.to = to;
        }

        @Override
        public <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * title and text start as null.
       */
      public static class TextPlateImpl implements FeatureFlags.PlatesDto.TextPlate {
        private String title;
        private String text;
        private boolean titleSet = false;
        private boolean textSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getText()  {
          return text;
        }

        public void setText(String text) {
          this.textSet = true;
          this.text = text;
        }

        @Override
        public <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * min 0 and max Integer.MAX_VALUE make the default range unbounded above.
       */
      public static class TextRangePlateImpl implements FeatureFlags.PlatesDto.TextRangePlate {
        private String title;
        private String text;
        private boolean titleSet = false;
        private boolean textSet = false;
        private Integer min = 0;
        private boolean minSet = false;
        private Integer max = Integer.MAX_VALUE;
        private boolean maxSet = false;

        @Override
        public String getTitle()  {
          return title;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public String getText()  {
          return text;
        }

        public void setText(String text) {
          this.textSet = true;
          this.text = text;
        }

        @Override
        public Integer getMin()  {
          return min;
        }

        public void setMin(Integer min) {
          this.minSet = true;
          this.min = min;
        }

        @Override
        public Integer getMax()  {
          return max;
        }

        public void setMax(Integer max) {
          this.maxSet = true;
          this.max = max;
        }

        @Override
        public <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * placement defaults to "message_list_header"; the color and image fields default to null.
       */
      public static class PlateGroupImpl implements FeatureFlags.PlatesDto.PlateGroup {
        private String id;
        private boolean idSet = false;
        private String title = "";
        private boolean titleSet = false;
        private List<FeatureFlags.PlatesDto.PlateGroup.Block> blocks = Collections.emptyList();
        private boolean blocksSet = false;
        private Boolean closable = false;
        private boolean closableSet = false;
        private List<String> folders = Collections.emptyList();
        private boolean foldersSet = false;
        private String description = "";
        private boolean descriptionSet = false;
        private Boolean pinned = false;
        private boolean pinnedSet = false;
        private String placement = "message_list_header";
        private boolean placementSet = false;
        private List<FeatureFlags.PlatesDto.PlateGroup.Condition> conditions = Collections.emptyList();
        private boolean conditionsSet = false;
        private List<FeatureFlags.PlatesDto.PlateGroup.Button> buttons = Collections.emptyList();
        private boolean buttonsSet = false;
        private String icon = null;
        private boolean iconSet = false;
        private String image = null;
        private boolean imageSet = false;
        private String titleColor = null;
        private boolean titleColorSet = false;
        private String textColor = null;
        private boolean textColorSet = false;
        private String backgroundColor = null;
        private boolean backgroundColorSet = false;
        private List<FeatureFlags.PlatesDto.PlateGroup.Action> actions = Collections.emptyList();
        private boolean actionsSet = false;

        @Override
        public String getId()  {
          return id;
        }

        public void setId(String id) {
          this.idSet = true;
          this.id = id;
        }

        @Override
        public String getTitle()  {
          return title;
        }

        public void setTitle(String title) {
          this.titleSet = true;
          this.title = title;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateGroup.Block> getBlocks()  {
          return blocks;
        }

        public void setBlocks(List<FeatureFlags.PlatesDto.PlateGroup.Block> blocks) {
          this.blocksSet = true;
          this.blocks = blocks;
        }

        @Override
        public Boolean isClosable()  {
          return closable;
        }

        public void setClosable(Boolean closable) {
          this.closableSet = true;
          this.closable = closable;
        }

        @Override
        public List<String> getFolders()  {
          return folders;
        }

        public void setFolders(List<String> folders) {
          this.foldersSet = true;
          this.folders = folders;
        }

        @Override
        public String getDescription()  {
          return description;
        }

        public void setDescription(String description) {
          this.descriptionSet = true;
          this.description = description;
        }

        @Override
        public Boolean isPinned()  {
          return pinned;
        }

        public void setPinned(Boolean pinned) {
          this.pinnedSet = true;
          this.pinned = pinned;
        }

        @Override
        public String getPlacement()  {
          return placement;
        }

        public void setPlacement(String placement) {
          this.placementSet = true;
          this.placement = placement;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateGroup.Condition> getConditions()  {
          return conditions;
        }

        public void setConditions(List<FeatureFlags.PlatesDto.PlateGroup.Condition> conditions) {
          this.conditionsSet = true;
          this.conditions = conditions;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateGroup.Button> getButtons()  {
          return buttons;
        }

        public void setButtons(List<FeatureFlags.PlatesDto.PlateGroup.Button> buttons) {
          this.buttonsSet = true;
          this.buttons = buttons;
        }

        @Override
        public String getIcon()  {
          return icon;
        }

        public void setIcon(String icon) {
          this.iconSet = true;
          this.icon = icon;
        }

        @Override
        public String getImage()  {
          return image;
        }

        public void setImage(String image) {
          this.imageSet = true;
          this.image = image;
        }

        @Override
        public String getTitleColor()  {
          return titleColor;
        }

        public void setTitleColor(String titleColor) {
          this.titleColorSet = true;
          this.titleColor = titleColor;
        }

        @Override
        public String getTextColor()  {
          return textColor;
        }

        public void setTextColor(String textColor) {
          this.textColorSet = true;
          this.textColor = textColor;
        }

        @Override
        public String getBackgroundColor()  {
          return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
          this.backgroundColorSet = true;
          this.backgroundColor = backgroundColor;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateGroup.Action> getActions()  {
          return actions;
        }

        public void setActions(List<FeatureFlags.PlatesDto.PlateGroup.Action> actions) {
          this.actionsSet = true;
          this.actions = actions;
        }

        /**
         * Block version of NumberPlateImpl; all values start as null.
         */
        public static class NumberBlockImpl implements FeatureFlags.PlatesDto.PlateGroup.NumberBlock {
          private Integer value;
          private Integer min;
          private Integer max;
          private boolean valueSet = false;
          private boolean minSet = false;
          private boolean maxSet = false;

          @Override
          public Integer getValue()  {
            return value;
          }

          public void setValue(Integer value) {
            this.valueSet = true;
            this.value = value;
          }

          @Override
          public Integer getMin()  {
            return min;
          }

          public void setMin(Integer min) {
            this.minSet = true;
            this.min = min;
          }

          @Override
          public Integer getMax()  {
            return max;
          }

          public void setMax(Integer max) {
            this.maxSet = true;
            this.max = max;
          }

          /**
           * Dispatches to the Block visitor, not the PlateItem visitor.
           */
          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        public static class LinkListBlockImpl implements FeatureFlags.PlatesDto.PlateGroup.LinkListBlock {
          private List<FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link> links = Collections.emptyList();
          private boolean linksSet = false;

          @Override
          public List<FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link> getLinks()  {
            return links;
          }

          public void setLinks(List<FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link> links) {
            this.linksSet = true;
            this.links = links;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor) {
            return visitor.visit(this);
          }

          public static class LinkImpl implements FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link {
            private String title;
            private String url;
            private String icon;
            private boolean titleSet = false;
            private boolean urlSet = false;
            private boolean iconSet = false;

            @Override
            public String getTitle()  {
              return title;
            }

            public void setTitle(String title) {
              this.titleSet = true;
              this.title = title;
            }

            @Override
            public String getUrl()  {
              return url;
            }

            public void setUrl(String url) {
              this.urlSet = true;
              this.url = url;
            }

            @Override
            public String getIcon()  {
              return icon;
            }

            public void setIcon(String icon) {
              this.iconSet = true;
              this.icon = icon;
            }
          }
        }

        public static class IndexListBlockImpl implements FeatureFlags.PlatesDto.PlateGroup.IndexListBlock {
          private List<Integer> indexes;
          private Integer from;
          private Integer to;
          private boolean indexesSet = false;
          private boolean fromSet = false;
          private boolean toSet = false;

          @Override
          public List<Integer> getIndexes()  {
            return indexes;
          }

          public void setIndexes(List<Integer> indexes) {
            this.indexesSet = true;
            this.indexes = indexes;
          }

          @Override
          public Integer getFrom()  {
            return from;
          }

          public void setFrom(Integer from) {
            this.fromSet = true;
            this.from = from;
          }

          @Override
          public Integer getTo()  {
            return to;
          }

          public void setTo(Integer to) {
            this.toSet = true;
            this.to = to;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        public static class TextBlockImpl implements FeatureFlags.PlatesDto.PlateGroup.TextBlock {
          private String title;
          private String text;
          private boolean titleSet = false;
          private boolean textSet = false;

          @Override
          public String getTitle()  {
            return title;
          }

          public void setTitle(String title) {
            this.titleSet = true;
            this.title = title;
          }

          @Override
          public String getText()  {
            return text;
          }

          public void setText(String text) {
            this.textSet = true;
            this.text = text;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        /**
         * Same defaults as TextRangePlateImpl: 0 to Integer.MAX_VALUE.
         */
        public static class TextRangeBlockImpl implements FeatureFlags.PlatesDto.PlateGroup.TextRangeBlock {
          private String title;
          private String text;
          private boolean titleSet = false;
          private boolean textSet = false;
          private Integer min = 0;
          private boolean minSet = false;
          private Integer max = Integer.MAX_VALUE;
          private boolean maxSet = false;

          @Override
          public String getTitle()  {
            return title;
          }

          public void setTitle(String title) {
            this.titleSet = true;
            this.title = title;
          }

          @Override
          public String getText()  {
            return text;
          }

          public void setText(String text) {
            this.textSet = true;
            this.text = text;
          }

          @Override
          public Integer getMin()  {
            return min;
          }

          public void setMin(Integer min) {
            this.minSet = true;
            this.min = min;
          }

          @Override
          public Integer getMax()  {
            return max;
          }

          public void setMax(Integer max) {
            this.maxSet = true;
            this.max = max;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        public static class ActionImpl implements FeatureFlags.PlatesDto.PlateGroup.Action {
          private String name;
          private String url;
          private boolean nameSet = false;
          private boolean urlSet = false;

          @Override
          public String getName()  {
            return name;
          }

          public void setName(String name) {
            this.nameSet = true;
            this.name = name;
          }

          @Override
          public String getUrl()  {
            return url;
          }

          public void setUrl(String url) {
            this.urlSet = true;
            this.url = url;
          }
        }

        /**
         * id, text and url start as null while type and style start empty; callers must handle
         * both null and empty.
         */
        public static class ButtonImpl implements FeatureFlags.PlatesDto.PlateGroup.Button {
          private String id;
          private String text;
          private String url;
          private boolean idSet = false;
          /**
           * target defaults to null.
           */
          private FeatureFlags.PlatesDto.PlateGroup.Button.Target target = null;
          private boolean targetSet = false;
          private String type = "";
          private boolean typeSet = false;
          private boolean textSet = false;
          private boolean urlSet = false;
          private String style = "";
          private boolean styleSet = false;

          @Override
          public String getId()  {
            return id;
          }

          public void setId(String id) {
            this.idSet = true;
            this.id = id;
          }

          @Override
          public FeatureFlags.PlatesDto.PlateGroup.Button.Target getTarget()  {
            return target;
          }

          public void setTarget(FeatureFlags.PlatesDto.PlateGroup.Button.Target target) {
            this.targetSet = true;
            this.target = target;
          }

          @Override
          public String getType()  {
            return type;
          }

          public void setType(String type) {
            this.typeSet = true;
            this.type = type;
          }

          @Override
          public String getText()  {
            return text;
          }

          public void setText(String text) {
            this.textSet = true;
            this.text = text;
          }

          @Override
          public String getUrl()  {
            return url;
          }

          public void setUrl(String url) {
            this.urlSet = true;
            this.url = url;
          }

          @Override
          public String getStyle()  {
            return style;
          }

          public void setStyle(String style) {
            this.styleSet = true;
            this.style = style;
          }

          public static class TargetImpl implements FeatureFlags.PlatesDto.PlateGroup.Button.Target {
            private String type = null;
            private boolean typeSet = false;
            private String url = null;
            private boolean urlSet = false;
            /**
             * payload defaults to null.
             */
            private FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload payload = null;
            private boolean payloadSet = false;

            @Override
            public String getType()  {
              return type;
            }

            public void setType(String type) {
              this.typeSet = true;
              this.type = type;
            }

            @Override
            public String getUrl()  {
              return url;
            }

            public void setUrl(String url) {
              this.urlSet = true;
              this.url = url;
            }

            @Override
            public FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload getPayload()  {
              return payload;
            }

            public void setPayload(FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload payload) {
              this.payloadSet = true;
              this.payload = payload;
            }

            /**
             * id starts as null while the other strings start empty; items is an immutable empty
             * list of maps.
             */
            public static class PayloadImpl implements FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload {
              private String id;
              private boolean idSet = false;
              private String title = "";
              private boolean titleSet = false;
              private String subtitle = "";
              private boolean subtitleSet = false;
              private String text = "";
              private boolean textSet = false;
              private String imageUrl = "";
              private boolean imageUrlSet = false;
              private String buttonText = "";
              private boolean buttonTextSet = false;
              private List<Map<String, String>> items = Collections.emptyList();
              private boolean itemsSet = false;

              @Override
              public String getId()  {
                return id;
              }

              public void setId(String id) {
                this.idSet = true;
                this.id = id;
              }

              @Override
              public String getTitle()  {
                return title;
              }

              public void setTitle(String title) {
                this.titleSet = true;
                this.title = title;
              }

              @Override
              public String getSubtitle()  {
                return subtitle;
              }

              public void setSubtitle(String subtitle) {
                this.subtitleSet = true;
                this.subtitle = subtitle;
              }

              @Override
              public String getText()  {
                return text;
              }

              public void setText(String text) {
                this.textSet = true;
                this.text = text;
              }

              @Override
              public String getImageUrl()  {
                return imageUrl;
              }

              public void setImageUrl(String imageUrl) {
                this.imageUrlSet = true;
                this.imageUrl = imageUrl;
              }

              @Override
              public String getButtonText()  {
                return buttonText;
              }

              public void setButtonText(String buttonText) {
                this.buttonTextSet = true;
                this.buttonText = buttonText;
              }

              @Override
              public List<Map<String, String>> getItems()  {
                return items;
              }

              public void setItems(List<Map<String, String>> items) {
                this.itemsSet = true;
                this.items = items;
              }
            }
          }
        }

        public static class ConditionImpl implements FeatureFlags.PlatesDto.PlateGroup.Condition {
          private String value;
          private String name = "";
          private boolean nameSet = false;
          private boolean valueSet = false;
          /**
           * A default position of -1 sits outside any valid zero-based index; whatever reads it
           * decides how to treat that.
           */
          private Integer position = -1;
          private boolean positionSet = false;
          private Integer offset = 0;
          private boolean offsetSet = false;
          private String scope = "content";
          private boolean scopeSet = false;

          @Override
          public String getName()  {
            return name;
          }

          public void setName(String name) {
            this.nameSet = true;
            this.name = name;
          }

          @Override
          public String getValue()  {
            return value;
          }

          public void setValue(String value) {
            this.valueSet = true;
            this.value = value;
          }

          @Override
          public Integer getPosition()  {
            return position;
          }

          public void setPosition(Integer position) {
            this.positionSet = true;
            this.position = position;
          }

          @Override
          public Integer getOffset()  {
            return offset;
          }

          public void setOffset(Integer offset) {
            this.offsetSet = true;
            this.offset = offset;
          }

          @Override
          public String getScope()  {
            return scope;
          }

          public void setScope(String scope) {
            this.scopeSet = true;
            this.scope = scope;
          }
        }
      }
    }

    /**
     * Authentication flow settings; merge recurses into webLogin, smartlock and accountManager.
     */
    public static class LoginSettings implements FeatureFlags.AuthFlowConfig {
      private FeatureFlags.AuthFlowConfig.WebLoginConfig webLogin = new LoginSettings.WebLoginConfigImpl();
      private boolean webLoginSet = false;
      private Boolean smartlockEnabled = false;
      private boolean smartlockEnabledSet = false;
      private Boolean twoStepEnabled = false;
      private boolean twoStepEnabledSet = false;
      private String startUrl = "https://account.example/login?opener=androidapp&fail=1";
      private boolean startUrlSet = false;
      private Boolean webviewEnabled = false;
      private boolean webviewEnabledSet = false;
      /**
       * "^(?!.*)$" never matches: the lookahead for ".*" always succeeds, so its negation always
       * fails. Both patterns match nothing until they are set.
       */
      private String successPattern = "^(?!.*)$";
      private boolean successPatternSet = false;
      private String failPattern = "^(?!.*)$";
      private boolean failPatternSet = false;
      private FeatureFlags.AuthFlowConfig.SmartlockConfig smartlock = new LoginSettings.SmartlockConfigImpl();
      private boolean smartlockSet = false;
      private FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager = new LoginSettings.AccountManagerConfigImpl();
      private boolean accountManagerSet = false;

      @Override
      public FeatureFlags.AuthFlowConfig.WebLoginConfig getWebLogin()  {
        return webLogin;
      }

      @Override
      public boolean isWebLoginSet()  {
        return webLoginSet;
      }

      public void setWebLogin(FeatureFlags.AuthFlowConfig.WebLoginConfig webLogin) {
        this.webLoginSet = true;
        this.webLogin = webLogin;
      }

      @Override
      public Boolean isSmartlockEnabled()  {
        return smartlockEnabled;
      }

      @Override
      public boolean isSmartlockEnabledSet()  {
        return smartlockEnabledSet;
      }

      public void setSmartlockEnabled(Boolean smartlockEnabled) {
        this.smartlockEnabledSet = true;
        this.smartlockEnabled = smartlockEnabled;
      }

      @Override
      public Boolean isTwoStepEnabled()  {
        return twoStepEnabled;
      }

      @Override
      public boolean isTwoStepEnabledSet()  {
        return twoStepEnabledSet;
      }

      public void setTwoStepEnabled(Boolean twoStepEnabled) {
        this.twoStepEnabledSet = true;
        this.twoStepEnabled = twoStepEnabled;
      }

      @Override
      public String getStartUrl()  {
        return startUrl;
      }

      @Override
      public boolean isStartUrlSet()  {
        return startUrlSet;
      }

      public void setStartUrl(String startUrl) {
        this.startUrlSet = true;
        this.startUrl = startUrl;
      }

      @Override
      public Boolean isWebviewEnabled()  {
        return webviewEnabled;
      }

      @Override
      public boolean isWebviewEnabledSet()  {
        return webviewEnabledSet;
      }

      public void setWebviewEnabled(Boolean webviewEnabled) {
        this.webviewEnabledSet = true;
        this.webviewEnabled = webviewEnabled;
      }

      @Override
      public String getSuccessPattern()  {
        return successPattern;
      }

      @Override
      public boolean isSuccessPatternSet()  {
        return successPatternSet;
      }

      public void setSuccessPattern(String successPattern) {
        this.successPatternSet = true;
        this.successPattern = successPattern;
      }

      @Override
      public String getFailPattern()  {
        return failPattern;
      }

      @Override
      public boolean isFailPatternSet()  {
        return failPatternSet;
      }

      public void setFailPattern(String failPattern) {
        this.failPatternSet = true;
        this.failPattern = failPattern;
      }

      @Override
      public FeatureFlags.AuthFlowConfig.SmartlockConfig getSmartlock()  {
        return smartlock;
      }

      @Override
      public boolean isSmartlockSet()  {
        return smartlockSet;
      }

      public void setSmartlock(FeatureFlags.AuthFlowConfig.SmartlockConfig smartlock) {
        this.smartlockSet = true;
        this.smartlock = smartlock;
      }

      @Override
      public FeatureFlags.AuthFlowConfig.AccountManagerConfig getAccountManager()  {
        return accountManager;
      }

      @Override
      public boolean isAccountManagerSet()  {
        return accountManagerSet;
      }

      public void setAccountManager(FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager) {
        this.accountManagerSet = true;
        this.accountManager = accountManager;
      }

      @Override
      public void mergeFrom(FeatureFlags.AuthFlowConfig src) {

        // Recurses first; src.getWebLogin() must be non-null.
        webLogin.mergeFrom(src.getWebLogin());

        if (!smartlockEnabledSet && src.isSmartlockEnabledSet()) {
          setSmartlockEnabled(src.isSmartlockEnabled());
        }

        if (!twoStepEnabledSet && src.isTwoStepEnabledSet()) {
          setTwoStepEnabled(src.isTwoStepEnabled());
        }

        if (!startUrlSet && src.isStartUrlSet()) {
          setStartUrl(src.getStartUrl());
        }

        if (!webviewEnabledSet && src.isWebviewEnabledSet()) {
          setWebviewEnabled(src.isWebviewEnabled());
        }

        if (!successPatternSet && src.isSuccessPatternSet()) {
          setSuccessPattern(src.getSuccessPattern());
        }

        if (!failPatternSet && src.isFailPatternSet()) {
          setFailPattern(src.getFailPattern());
        }

        // smartlock and accountManager are merged last, each by its own set flags.
        smartlock.mergeFrom(src.getSmartlock());

        accountManager.mergeFrom(src.getAccountManager());
      }

      /**
       * The lists default to immutable empty lists and are replaced whole on merge.
       */
      public static class AccountManagerConfigImpl implements FeatureFlags.AuthFlowConfig.AccountManagerConfig {
        private Boolean enabled = false;
        private boolean enabledSet = false;
        private List<String> packages = Collections.emptyList();
        private boolean packagesSet = false;
        private List<String> accounts = Collections.emptyList();
        private boolean accountsSet = false;

        @Override
        public Boolean isEnabled()  {
          return enabled;
        }

        @Override
        public boolean isEnabledSet()  {
          return enabledSet;
        }

        public void setEnabled(Boolean enabled) {
          this.enabledSet = true;
          this.enabled = enabled;
        }

        @Override
        public List<String> getPackages()  {
          return packages;
        }

        @Override
        public boolean isPackagesSet()  {
          return packagesSet;
        }

        public void setPackages(List<String> packages) {
          this.packagesSet = true;
          this.packages = packages;
        }

        @Override
        public List<String> getAccounts()  {
          return accounts;
        }

        @Override
        public boolean isAccountsSet()  {
          return accountsSet;
        }

        public void setAccounts(List<String> accounts) {
          this.accountsSet = true;
          this.accounts = accounts;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.AccountManagerConfig src) {

          if (!enabledSet && src.isEnabledSet()) {
            setEnabled(src.isEnabled());
          }

          if (!packagesSet && src.isPackagesSet()) {
            setPackages(src.getPackages());
          }

          if (!accountsSet && src.isAccountsSet()) {
            setAccounts(src.getAccounts());
          }
        }
      }

      /**
       * Holds a single enabled flag.
       */
      public static class SmartlockConfigImpl implements FeatureFlags.AuthFlowConfig.SmartlockConfig {
        private Boolean enabled = false;
        private boolean enabledSet = false;

        @Override
        public Boolean isEnabled()  {
          return enabled;
        }

        @Override
        public boolean isEnabledSet()  {
          return enabledSet;
        }

        public void setEnabled(Boolean enabled) {
          this.enabledSet = true;
          this.enabled = enabled;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.SmartlockConfig src) {

          if (!enabledSet && src.isEnabledSet()) {
            setEnabled(src.isEnabled());
          }
        }
      }

      /**
       * Merges the scalars and the nested view config; view merges recursively, so src.getView()
       * must be non-null.
       */
      public static class WebLoginConfigImpl implements FeatureFlags.AuthFlowConfig.WebLoginConfig {
        private Boolean enabled = false;
        private boolean enabledSet = false;
        private FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig view = new WebLoginConfigImpl.ViewConfigImpl();
        private boolean viewSet = false;
        private Boolean fullscreen = false;
        private boolean fullscreenSet = false;
        private String position = "top";
        private boolean positionSet = false;
        private Boolean hideToolbar = false;
        private boolean hideToolbarSet = false;
        private Boolean clearCookies = false;
        private boolean clearCookiesSet = false;
        private String loginUrl = "https://account.example/login?opener=androidapp";
        private boolean loginUrlSet = false;

        @Override
        public Boolean isEnabled()  {
          return enabled;
        }

        @Override
        public boolean isEnabledSet()  {
          return enabledSet;
        }

        public void setEnabled(Boolean enabled) {
          this.enabledSet = true;
          this.enabled = enabled;
        }

        @Override
        public FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig getView()  {
          return view;
        }

        @Override
        public boolean isViewSet()  {
          return viewSet;
        }

        public void setView(FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig view) {
          this.viewSet = true;
          this.view = view;
        }

        @Override
        public Boolean isFullscreen()  {
          return fullscreen;
        }

        @Override
        public boolean isFullscreenSet()  {
          return fullscreenSet;
        }

        public void setFullscreen(Boolean fullscreen) {
          this.fullscreenSet = true;
          this.fullscreen = fullscreen;
        }

        @Override
        public String getPosition()  {
          return position;
        }

        @Override
        public boolean isPositionSet()  {
          return positionSet;
        }

        public void setPosition(String position) {
          this.positionSet = true;
          this.position = position;
        }

        @Override
        public Boolean isHideToolbar()  {
          return hideToolbar;
        }

        @Override
        public boolean isHideToolbarSet()  {
          return hideToolbarSet;
        }

        public void setHideToolbar(Boolean hideToolbar) {
          this.hideToolbarSet = true;
          this.hideToolbar = hideToolbar;
        }

        @Override
        public Boolean isClearCookies()  {
          return clearCookies;
        }

        @Override
        public boolean isClearCookiesSet()  {
          return clearCookiesSet;
        }

        public void setClearCookies(Boolean clearCookies) {
          this.clearCookiesSet = true;
          this.clearCookies = clearCookies;
        }

        @Override
        public String getLoginUrl()  {
          return loginUrl;
        }

        @Override
        public boolean isLoginUrlSet()  {
          return loginUrlSet;
        }

        public void setLoginUrl(String loginUrl) {
          this.loginUrlSet = true;
          this.loginUrl = loginUrl;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.WebLoginConfig src) {

          if (!enabledSet && src.isEnabledSet()) {
            setEnabled(src.isEnabled());
          }

          view.mergeFrom(src.getView());

          if (!fullscreenSet && src.isFullscreenSet()) {
            setFullscreen(src.isFullscreen());
          }

          if (!positionSet && src.isPositionSet()) {
            setPosition(src.getPosition());
          }

          if (!hideToolbarSet && src.isHideToolbarSet()) {
            setHideToolbar(src.isHideToolbar());
          }

          if (!clearCookiesSet && src.isClearCookiesSet()) {
            setClearCookies(src.isClearCookies());
          }

          if (!loginUrlSet && src.isLoginUrlSet()) {
            setLoginUrl(src.getLoginUrl());
          }
        }

        /**
         * mode defaults to "window" and showTitle to true.
         */
        public static class ViewConfigImpl implements FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig {
          private String mode = "window";
          private boolean modeSet = false;
          private Boolean showTitle = true;
          private boolean showTitleSet = false;
          private Boolean showClose = false;
          private boolean showCloseSet = false;
          private Boolean allowBack = false;
          private boolean allowBackSet = false;

          @Override
          public String getMode()  {
            return mode;
          }

          @Override
          public boolean isModeSet()  {
            return modeSet;
          }

          public void setMode(String mode) {
            this.modeSet = true;
            this.mode = mode;
          }

          @Override
          public Boolean isShowTitle()  {
            return showTitle;
          }

          @Override
          public boolean isShowTitleSet()  {
            return showTitleSet;
          }

          public void setShowTitle(Boolean showTitle) {
            this.showTitleSet = true;
            this.showTitle = showTitle;
          }

          @Override
          public Boolean isShowClose()  {
            return showClose;
          }

          @Override
          public boolean isShowCloseSet()  {
            return showCloseSet;
          }

          public void setShowClose(Boolean showClose) {
            this.showCloseSet = true;
            this.showClose = showClose;
          }

          @Override
          public Boolean isAllowBack()  {
            return allowBack;
          }

          @Override
          public boolean isAllowBackSet()  {
            return allowBackSet;
          }

          public void setAllowBack(Boolean allowBack) {
            this.allowBackSet = true;
            this.allowBack = allowBack;
          }

          @Override
          public void mergeFrom(FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig src) {

            if (!modeSet && src.isModeSet()) {
              setMode(src.getMode());
            }

            if (!showTitleSet && src.isShowTitleSet()) {
              setShowTitle(src.isShowTitle());
            }

            if (!showCloseSet && src.isShowCloseSet()) {
              setShowClose(src.isShowClose());
            }

            if (!allowBackSet && src.isAllowBackSet()) {
              setAllowBack(src.isAllowBack());
            }
          }
        }
      }
    }

    /**
     * timeout is a Long defaulting to 5000; maxReplies defaults to 3 and maxLength to 10.
     */
    public static class ScrollSettings implements FeatureFlags.NotificationSmartRepliesConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean expanded = true;
      private boolean expandedSet = false;
      private String mode = "edit";
      private boolean modeSet = false;
      private Integer maxReplies = 3;
      private boolean maxRepliesSet = false;
      private Integer maxLength = 10;
      private boolean maxLengthSet = false;
      private Long timeout = 5000L;
      private boolean timeoutSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean isExpanded()  {
        return expanded;
      }

      @Override
      public boolean isExpandedSet()  {
        return expandedSet;
      }

      public void setExpanded(Boolean expanded) {
        this.expandedSet = true;
        this.expanded = expanded;
      }

      @Override
      public String getMode()  {
        return mode;
      }

      @Override
      public boolean isModeSet()  {
        return modeSet;
      }

      public void setMode(String mode) {
        this.modeSet = true;
        this.mode = mode;
      }

      @Override
      public Integer getMaxReplies()  {
        return maxReplies;
      }

      @Override
      public boolean isMaxRepliesSet()  {
        return maxRepliesSet;
      }

      public void setMaxReplies(Integer maxReplies) {
        this.maxRepliesSet = true;
        this.maxReplies = maxReplies;
      }

      @Override
      public Integer getMaxLength()  {
        return maxLength;
      }

      @Override
      public boolean isMaxLengthSet()  {
        return maxLengthSet;
      }

      public void setMaxLength(Integer maxLength) {
        this.maxLengthSet = true;
        this.maxLength = maxLength;
      }

      @Override
      public Long getTimeout()  {
        return timeout;
      }

      @Override
      public boolean isTimeoutSet()  {
        return timeoutSet;
      }

      public void setTimeout(Long timeout) {
        this.timeoutSet = true;
        this.timeout = timeout;
      }

      @Override
      public void mergeFrom(FeatureFlags.NotificationSmartRepliesConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!expandedSet && src.isExpandedSet()) {
          setExpanded(src.isExpanded());
        }

        if (!modeSet && src.isModeSet()) {
          setMode(src.getMode());
        }

        if (!maxRepliesSet && src.isMaxRepliesSet()) {
          setMaxReplies(src.getMaxReplies());
        }

        if (!maxLengthSet && src.isMaxLengthSet()) {
          setMaxLength(src.getMaxLength());
        }

        if (!timeoutSet && src.isTimeoutSet()) {
          setTimeout(src.getTimeout());
        }
      }
    }

    /**
     * The default hours are 9, 12, 15 and 18, in a fixed-size list.
     */
    public static class ScheduleSettings implements FeatureFlags.RestoreAuthFlowConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Integer timeout = 180;
      private boolean timeoutSet = false;
      private List<Integer> hours = Arrays.asList(9, 12, 15, 18);
      private boolean hoursSet = false;
      private Boolean retry = false;
      private boolean retrySet = false;
      private Integer limit = 1;
      private boolean limitSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getTimeout()  {
        return timeout;
      }

      @Override
      public boolean isTimeoutSet()  {
        return timeoutSet;
      }

      public void setTimeout(Integer timeout) {
        this.timeoutSet = true;
        this.timeout = timeout;
      }

      @Override
      public List<Integer> getHours()  {
        return hours;
      }

      @Override
      public boolean isHoursSet()  {
        return hoursSet;
      }

      public void setHours(List<Integer> hours) {
        this.hoursSet = true;
        this.hours = hours;
      }

      @Override
      public Boolean isRetry()  {
        return retry;
      }

      @Override
      public boolean isRetrySet()  {
        return retrySet;
      }

      public void setRetry(Boolean retry) {
        this.retrySet = true;
        this.retry = retry;
      }

      @Override
      public Integer getLimit()  {
        return limit;
      }

      @Override
      public boolean isLimitSet()  {
        return limitSet;
      }

      public void setLimit(Integer limit) {
        this.limitSet = true;
        this.limit = limit;
      }

      @Override
      public void mergeFrom(FeatureFlags.RestoreAuthFlowConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!timeoutSet && src.isTimeoutSet()) {
          setTimeout(src.getTimeout());
        }

        if (!hoursSet && src.isHoursSet()) {
          setHours(src.getHours());
        }

        if (!retrySet && src.isRetrySet()) {
          setRetry(src.isRetry());
        }

        if (!limitSet && src.isLimitSet()) {
          setLimit(src.getLimit());
        }
      }
    }

    /**
     * The pattern's two groups capture the scheme and the rest of the redirect path.
     */
    public static class LinkSettings implements FeatureFlags.ClickerConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String pattern = "^(https?)://(click.example/redir.*)";
      private boolean patternSet = false;
      private String endpoint = "https://clicker.example/api/v1/clickerproxy/mobile";
      private boolean endpointSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getPattern()  {
        return pattern;
      }

      @Override
      public boolean isPatternSet()  {
        return patternSet;
      }

      public void setPattern(String pattern) {
        this.patternSet = true;
        this.pattern = pattern;
      }

      @Override
      public String getEndpoint()  {
        return endpoint;
      }

      @Override
      public boolean isEndpointSet()  {
        return endpointSet;
      }

      public void setEndpoint(String endpoint) {
        this.endpointSet = true;
        this.endpoint = endpoint;
      }

      @Override
      public void mergeFrom(FeatureFlags.ClickerConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!patternSet && src.isPatternSet()) {
          setPattern(src.getPattern());
        }

        if (!endpointSet && src.isEndpointSet()) {
          setEndpoint(src.getEndpoint());
        }
      }
    }

    /**
     * The clientId and clientSecret defaults are literal placeholder strings used until set or
     * merged.
     */
    public static class OAuthSettings implements FeatureFlags.PrebidConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String clientId = "YOUR_CLIENT_ID";
      private boolean clientIdSet = false;
      private String clientSecret = "YOUR_CLIENT_SECRET";
      private boolean clientSecretSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getClientId()  {
        return clientId;
      }

      @Override
      public boolean isClientIdSet()  {
        return clientIdSet;
      }

      public void setClientId(String clientId) {
        this.clientIdSet = true;
        this.clientId = clientId;
      }

      @Override
      public String getClientSecret()  {
        return clientSecret;
      }

      @Override
      public boolean isClientSecretSet()  {
        return clientSecretSet;
      }

      public void setClientSecret(String clientSecret) {
        this.clientSecretSet = true;
        this.clientSecret = clientSecret;
      }

      @Override
      public void mergeFrom(FeatureFlags.PrebidConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!clientIdSet && src.isClientIdSet()) {
          setClientId(src.getClientId());
        }

        if (!clientSecretSet && src.isClientSecretSet()) {
          setClientSecret(src.getClientSecret());
        }
      }
    }

    /**
     * enabled defaults to true; snackbar always merges recursively.
     */
    public static class SearchSettings implements FeatureFlags.MessageFromShortcutConfig {
      private String text = "";
      private boolean textSet = false;
      private Boolean enabled = true;
      private boolean enabledSet = false;
      private FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbar = new SearchSettings.SnackbarConfigImpl();
      private boolean snackbarSet = false;

      @Override
      public String getText()  {
        return text;
      }

      @Override
      public boolean isTextSet()  {
        return textSet;
      }

      public void setText(String text) {
        this.textSet = true;
        this.text = text;
      }

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public FeatureFlags.MessageFromShortcutConfig.SnackbarConfig getSnackbar()  {
        return snackbar;
      }

      @Override
      public boolean isSnackbarSet()  {
        return snackbarSet;
      }

      public void setSnackbar(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbar) {
        this.snackbarSet = true;
        this.snackbar = snackbar;
      }

      @Override
      public void mergeFrom(FeatureFlags.MessageFromShortcutConfig src) {

        if (!textSet && src.isTextSet()) {
          setText(src.getText());
        }

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        snackbar.mergeFrom(src.getSnackbar());
      }

      /**
       * Three independent fields, each filled in only when unset here and set in src.
       */
      public static class SnackbarConfigImpl implements FeatureFlags.MessageFromShortcutConfig.SnackbarConfig {
        private Boolean enabled = false;
        private boolean enabledSet = false;
        private Boolean showAction = false;
        private boolean showActionSet = false;
        private String text = "";
        private boolean textSet = false;

        @Override
        public Boolean isEnabled()  {
          return enabled;
        }

        @Override
        public boolean isEnabledSet()  {
          return enabledSet;
        }

        public void setEnabled(Boolean enabled) {
          this.enabledSet = true;
          this.enabled = enabled;
        }

        @Override
        public Boolean isShowAction()  {
          return showAction;
        }

        @Override
        public boolean isShowActionSet()  {
          return showActionSet;
        }

        public void setShowAction(Boolean showAction) {
          this.showActionSet = true;
          this.showAction = showAction;
        }

        @Override
        public String getText()  {
          return text;
        }

        @Override
        public boolean isTextSet()  {
          return textSet;
        }

        public void setText(String text) {
          this.textSet = true;
          this.text = text;
        }

        @Override
        public void mergeFrom(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig src) {

          if (!enabledSet && src.isEnabledSet()) {
            setEnabled(src.isEnabled());
          }

          if (!showActionSet && src.isShowActionSet()) {
            setShowAction(src.isShowAction());
          }

          if (!textSet && src.isTextSet()) {
            setText(src.getText());
          }
        }
      }
    }

    /**
     * events is replaced whole from src, never appended.
     */
    public static class ShareSettings implements FeatureFlags.WebviewEventConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String eventName = "";
      private boolean eventNameSet = false;
      private List<String> events = Collections.emptyList();
      private boolean eventsSet = false;

      @Override
      public Boolean isEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledSet()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getEventName()  {
        return eventName;
      }

      @Override
      public boolean isEventNameSet()  {
        return eventNameSet;
      }

      public void setEventName(String eventName) {
        this.eventNameSet = true;
        this.eventName = eventName;
      }

      @Override
      public List<String> getEvents()  {
        return events;
      }

      @Override
      public boolean isEventsSet()  {
        return eventsSet;
      }

      public void setEvents(List<String> events) {
        this.eventsSet = true;
        this.events = events;
      }

      @Override
      public void mergeFrom(FeatureFlags.WebviewEventConfig src) {

        if (!enabledSet && src.isEnabledSet()) {
          setEnabled(src.isEnabled());
        }

        if (!eventNameSet && src.isEventNameSet()) {
          setEventName(src.getEventName());
        }

        if (!eventsSet && src.isEventsSet()) {
          setEvents(src.getEvents());
        }
      }
    }
  }
}
