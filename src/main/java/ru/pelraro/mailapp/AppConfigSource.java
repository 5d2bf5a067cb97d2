package ru.pelraro.mailapp;

import java.util.List;
import java.util.Map;

/**
 * The app settings as read from the configuration: each value with a flag telling whether it was
 * given. AppConfig2 implements it; the nested FeatureFlags block holds the feature settings.
 */
public interface AppConfigSource {
  String getAccountName();
  boolean isAccountNameSet();
  void setAccountName(String accountName);
  Map<String, String> getExtraParams();
  boolean isExtraParamsSet();
  void setExtraParams(Map<String, String> extraParams);
  String getStartPage();
  boolean isStartPageSet();
  void setStartPage(String startPage);
  String getHomeUrl();
  boolean isHomeUrlSet();
  void setHomeUrl(String homeUrl);
  FeatureFlags getFeatures();
  boolean isFeaturesSet();
  void setFeatures(FeatureFlags features);
  void mergeFrom(AppConfigSource src);

  interface FeatureFlags {
    FeatureFlags.WebviewEventConfig getAutoLoginSettings();
    boolean isAutoLoginSettingsSet();
    void setAutoLoginSettings(FeatureFlags.WebviewEventConfig autoLoginSettings);
    FeatureFlags.MessageFromShortcutConfig getMessageFromShortcut();
    boolean isMessageFromShortcutSet();
    void setMessageFromShortcut(FeatureFlags.MessageFromShortcutConfig messageFromShortcut);
    List<String> getTabs();
    boolean isTabsSet();
    void setTabs(List<String> tabs);
    FeatureFlags.PrebidConfig getPrebidConfig();
    boolean isPrebidConfigSet();
    void setPrebidConfig(FeatureFlags.PrebidConfig prebidSettings);
    Boolean isShowAccountSwitcher();
    boolean isShowAccountSwitcherSet();
    void setShowAccountSwitcher(Boolean showAccountSwitcher);
    Long getSessionTimeout();
    boolean isSessionTimeoutSet();
    void setSessionTimeout(Long sessionTimeout);
    Boolean isEnableSwipe();
    boolean isEnableSwipeSet();
    void setEnableSwipe(Boolean enableSwipe);
    Boolean isEnableQuickActions();
    boolean isEnableQuickActionsSet();
    void setEnableQuickActions(Boolean enableQuickActions);
    Boolean isEnableSmartReplies();
    boolean isEnableSmartRepliesSet();
    void setEnableSmartReplies(Boolean enableSmartReplies);
    Boolean isEnableTabs();
    boolean isEnableTabsSet();
    void setEnableTabs(Boolean enableTabs);
    Boolean isEnableSearch();
    boolean isEnableSearchSet();
    void setEnableSearch(Boolean enableSearch);
    FeatureFlags.ClickerConfig getClickerConfig();
    boolean isClickerConfigSet();
    void setClickerConfig(FeatureFlags.ClickerConfig clickerSettings);
    FeatureFlags.RestoreAuthFlowConfig getRestoreAuthFlow();
    boolean isRestoreAuthFlowSet();
    void setRestoreAuthFlow(FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow);
    Boolean isShowAds();
    boolean isShowAdsSet();
    void setShowAds(Boolean showAds);
    List<String> getIgnoredSenders();
    boolean isIgnoredSendersSet();
    void setIgnoredSenders(List<String> ignoredSenders);
    String getStartScreen();
    boolean isStartScreenSet();
    void setStartScreen(String startScreen);
    String getNameDisplay();
    boolean isNameDisplaySet();
    void setNameDisplay(String nameDisplay);
    Map<String, String> getExtraHeaders();
    boolean isExtraHeadersSet();
    void setExtraHeaders(Map<String, String> extraHeaders);
    Boolean isEnableOffline();
    boolean isEnableOfflineSet();
    void setEnableOffline(Boolean enableOffline);
    List<FeatureFlags.PositionsConfig> getColorRules();
    boolean isColorRulesSet();
    void setColorRules(List<FeatureFlags.PositionsConfig> colorRules);
    List<FeatureFlags.MailboxFilterConfig> getFilters();
    boolean isFiltersSet();
    void setFilters(List<FeatureFlags.MailboxFilterConfig> filters);
    FeatureFlags.NotificationSmartRepliesConfig getSmartReplies();
    boolean isSmartRepliesSet();
    void setSmartReplies(FeatureFlags.NotificationSmartRepliesConfig smartReplies);
    FeatureFlags.AuthFlowConfig getAuthFlow();
    boolean isAuthFlowSet();
    void setAuthFlow(FeatureFlags.AuthFlowConfig authFlow);
    FeatureFlags.PlatesDto getPlates();
    boolean isPlatesSet();
    void setPlates(FeatureFlags.PlatesDto plates);
    FeatureFlags.ResourcesConfig getResources();
    boolean isResourcesSet();
    void setResources(FeatureFlags.ResourcesConfig resources);
    List<FeatureFlags.EmojiconDto> getEmojicons();
    boolean isEmojiconsSet();
    void setEmojicons(List<FeatureFlags.EmojiconDto> emojicons);
    Boolean isEnableSpam();
    boolean isEnableSpamSet();
    void setEnableSpam(Boolean enableSpam);
    Boolean isEnableShare();
    boolean isEnableShareSet();
    void setEnableShare(Boolean enableShare);
    Boolean isEnableDarkMode();
    boolean isEnableDarkModeSet();
    void setEnableDarkMode(Boolean enableDarkMode);
    String getDefaultTheme();
    boolean isDefaultThemeSet();
    void setDefaultTheme(String defaultTheme);
    String getDefaultFont();
    boolean isDefaultFontSet();
    void setDefaultFont(String defaultFont);
    String getDefaultLayout();
    boolean isDefaultLayoutSet();
    void setDefaultLayout(String defaultLayout);
    Boolean isEnableRestore();
    boolean isEnableRestoreSet();
    void setEnableRestore(Boolean enableRestore);
    Boolean isEnableMassOps();
    boolean isEnableMassOpsSet();
    void setEnableMassOps(Boolean enableMassOps);
    Boolean isEnableSnooze();
    boolean isEnableSnoozeSet();
    void setEnableSnooze(Boolean enableSnooze);
    Boolean isEnableBonus();
    boolean isEnableBonusSet();
    void setEnableBonus(Boolean enableBonus);
    String getBannerUrl();
    boolean isBannerUrlSet();
    void setBannerUrl(String bannerUrl);
    String getUrlPattern();
    boolean isUrlPatternSet();
    void setUrlPattern(String urlPattern);
    Boolean isEnablePush();
    boolean isEnablePushSet();
    void setEnablePush(Boolean enablePush);
    Boolean isEnableLinks();
    boolean isEnableLinksSet();
    void setEnableLinks(Boolean enableLinks);
    Boolean isEnableAmp();
    boolean isEnableAmpSet();
    void setEnableAmp(Boolean enableAmp);
    Boolean isEnableHighlights();
    boolean isEnableHighlightsSet();
    void setEnableHighlights(Boolean enableHighlights);
    Boolean isEnableAnalytics();
    boolean isEnableAnalyticsSet();
    void setEnableAnalytics(Boolean enableAnalytics);
    List<FeatureFlags.ReplacementRuleSource> getReplacementRules();
    boolean isReplacementRulesSet();
    void setReplacementRules(List<FeatureFlags.ReplacementRuleSource> replacementRules);
    List<FeatureFlags.DeepLinkSource> getDeepLinks();
    boolean isDeepLinksSet();
    void setDeepLinks(List<FeatureFlags.DeepLinkSource> deepLinks);
    Boolean isEnableInbox();
    boolean isEnableInboxSet();
    void setEnableInbox(Boolean enableInbox);
    Boolean isEnableReadingMode();
    boolean isEnableReadingModeSet();
    void setEnableReadingMode(Boolean enableReadingMode);
    Boolean isEnableFooter();
    boolean isEnableFooterSet();
    void setEnableFooter(Boolean enableFooter);
    List<String> getBlockedDomains();
    boolean isBlockedDomainsSet();
    void setBlockedDomains(List<String> blockedDomains);
    Boolean isEnableClicker();
    boolean isEnableClickerSet();
    void setEnableClicker(Boolean enableClicker);
    Boolean isEnableNotifications();
    boolean isEnableNotificationsSet();
    void setEnableNotifications(Boolean enableNotifications);
    Boolean isEnableLegal();
    boolean isEnableLegalSet();
    void setEnableLegal(Boolean enableLegal);
    Integer getMaxItems();
    boolean isMaxItemsSet();
    void setMaxItems(Integer maxItems);
    List<String> getCategories();
    boolean isCategoriesSet();
    void setCategories(List<String> categories);
    List<String> getExcludedCategories();
    boolean isExcludedCategoriesSet();
    void setExcludedCategories(List<String> excludedCategories);
    Boolean isEnableContactSync();
    boolean isEnableContactSyncSet();
    void setEnableContactSync(Boolean enableContactSync);
    Boolean isEnableTutorial();
    boolean isEnableTutorialSet();
    void setEnableTutorial(Boolean enableTutorial);
    Boolean isEnableOnboarding();
    boolean isEnableOnboardingSet();
    void setEnableOnboarding(Boolean enableOnboarding);
    Boolean isEnableTwoStep();
    boolean isEnableTwoStepSet();
    void setEnableTwoStep(Boolean enableTwoStep);
    FeatureFlags.ChangeCategoryConfig getChangeCategory();
    boolean isChangeCategorySet();
    void setChangeCategory(FeatureFlags.ChangeCategoryConfig changeCategory);
    FeatureFlags.ScheduleConfig getSchedule();
    boolean isScheduleSet();
    void setSchedule(FeatureFlags.ScheduleConfig schedule);
    FeatureFlags.AppSyncConfig getAppSync();
    boolean isAppSyncSet();
    void setAppSync(FeatureFlags.AppSyncConfig appSync);
    List<String> getHiddenFolders();
    boolean isHiddenFoldersSet();
    void setHiddenFolders(List<String> hiddenFolders);
    List<String> getPinnedFolders();
    boolean isPinnedFoldersSet();
    void setPinnedFolders(List<String> pinnedFolders);
    Boolean isEnableImportantReminder();
    boolean isEnableImportantReminderSet();
    void setEnableImportantReminder(Boolean enableImportantReminder);
    Boolean isEnableMenuPromo();
    boolean isEnableMenuPromoSet();
    void setEnableMenuPromo(Boolean enableMenuPromo);
    Boolean isEnableMessageCheck();
    boolean isEnableMessageCheckSet();
    void setEnableMessageCheck(Boolean enableMessageCheck);
    String getPollingInterval();
    boolean isPollingIntervalSet();
    void setPollingInterval(String pollingInterval);
    Boolean isEnableQuickReply();
    boolean isEnableQuickReplySet();
    void setEnableQuickReply(Boolean enableQuickReply);
    String getReadingMode();
    boolean isReadingModeSet();
    void setReadingMode(String readingMode);
    String getDeviceId();
    boolean isDeviceIdSet();
    void setDeviceId(String deviceId);
    Boolean isEnableBlockUnknown();
    boolean isEnableBlockUnknownSet();
    void setEnableBlockUnknown(Boolean enableBlockUnknown);
    Boolean isEnableSortRules();
    boolean isEnableSortRulesSet();
    void setEnableSortRules(Boolean enableSortRules);
    Integer getThumbSize();
    boolean isThumbSizeSet();
    void setThumbSize(Integer thumbSize);
    Integer getPageSize();
    boolean isPageSizeSet();
    void setPageSize(Integer pageSize);
    Boolean isEnableDebugMenu();
    boolean isEnableDebugMenuSet();
    void setEnableDebugMenu(Boolean enableDebugMenu);
    Boolean isEnableMultiAccount();
    boolean isEnableMultiAccountSet();
    void setEnableMultiAccount(Boolean enableMultiAccount);
    Boolean isEnableSearchHints();
    boolean isEnableSearchHintsSet();
    void setEnableSearchHints(Boolean enableSearchHints);
    Boolean isEnableDarkTheme();
    boolean isEnableDarkThemeSet();
    void setEnableDarkTheme(Boolean enableDarkTheme);
    List<FeatureFlags.PromptConfig> getTooltips();
    boolean isTooltipsSet();
    void setTooltips(List<FeatureFlags.PromptConfig> tooltips);
    FeatureFlags.LicenseAgreementConfig getLicenseAgreement();
    boolean isLicenseAgreementSet();
    void setLicenseAgreement(FeatureFlags.LicenseAgreementConfig licenseAgreement);
    Integer getCacheLifetimeMs();
    boolean isCacheLifetimeMsSet();
    void setCacheLifetimeMs(Integer cacheLifetimeMs);
    Integer getMaxAttachmentSize();
    boolean isMaxAttachmentSizeSet();
    void setMaxAttachmentSize(Integer maxAttachmentSize);
    Long getSessionMaxAge();
    boolean isSessionMaxAgeSet();
    void setSessionMaxAge(Long sessionMaxAge);
    Integer getMaxRecipients();
    boolean isMaxRecipientsSet();
    void setMaxRecipients(Integer maxRecipients);
    Integer getMaxSubjectLength();
    boolean isMaxSubjectLengthSet();
    void setMaxSubjectLength(Integer maxSubjectLength);
    Integer getMaxBodyLength();
    boolean isMaxBodyLengthSet();
    void setMaxBodyLength(Integer maxBodyLength);
    Integer getRetryDelay();
    boolean isRetryDelaySet();
    void setRetryDelay(Integer retryDelay);
    String getPreferredUnsubscribe();
    boolean isPreferredUnsubscribeSet();
    void setPreferredUnsubscribe(String preferredUnsubscribe);
    List<String> getTrustedHosts();
    boolean isTrustedHostsSet();
    void setTrustedHosts(List<String> trustedHosts);
    FeatureFlags.AmpSettingsConfig getAmpSettings();
    boolean isAmpSettingsSet();
    void setAmpSettings(FeatureFlags.AmpSettingsConfig ampSettings);
    Boolean isEnableAuthAmp();
    boolean isEnableAuthAmpSet();
    void setEnableAuthAmp(Boolean enableAuthAmp);
    Boolean isEnableSmartlock();
    boolean isEnableSmartlockSet();
    void setEnableSmartlock(Boolean enableSmartlock);
    Boolean isEnableTwoStepAuth();
    boolean isEnableTwoStepAuthSet();
    void setEnableTwoStepAuth(Boolean enableTwoStepAuth);
    List<String> getUnsupportedProviders();
    boolean isUnsupportedProvidersSet();
    void setUnsupportedProviders(List<String> unsupportedProviders);
    Boolean isEnableWebviewEvents();
    boolean isEnableWebviewEventsSet();
    void setEnableWebviewEvents(Boolean enableWebviewEvents);
    List<String> getProvidersWithoutSupport();
    boolean isProvidersWithoutSupportSet();
    void setProvidersWithoutSupport(List<String> providersWithoutSupport);
    List<String> getLegacyProviders();
    boolean isLegacyProvidersSet();
    void setLegacyProviders(List<String> legacyProviders);
    List<FeatureFlags.ContentConfig> getContentBlocks();
    boolean isContentBlocksSet();
    void setContentBlocks(List<FeatureFlags.ContentConfig> contentBlocks);
    FeatureFlags.OauthButtonConfig getOauthButton();
    boolean isOauthButtonSet();
    void setOauthButton(FeatureFlags.OauthButtonConfig oauthButton);
    FeatureFlags.MetaSource getMetaSource();
    boolean isMetaSourceSet();
    void setMetaSource(FeatureFlags.MetaSource metaSource);
    FeatureFlags.MassOperationsConfig getMassOperations();
    boolean isMassOperationsSet();
    void setMassOperations(FeatureFlags.MassOperationsConfig massOperations);
    FeatureFlags.MassOperationsAnyFolderConfig getMassOperationsAnyFolder();
    boolean isMassOperationsAnyFolderSet();
    void setMassOperationsAnyFolder(FeatureFlags.MassOperationsAnyFolderConfig massOperationsAnyFolder);
    FeatureFlags.MassOperationsSearchConfig getMassOperationsSearch();
    boolean isMassOperationsSearchSet();
    void setMassOperationsSearch(FeatureFlags.MassOperationsSearchConfig massOperationsSearch);
    Boolean isEnableNotificationFilter();
    boolean isEnableNotificationFilterSet();
    void setEnableNotificationFilter(Boolean enableNotificationFilter);
    Boolean isEnableMenuItemPromo();
    boolean isEnableMenuItemPromoSet();
    void setEnableMenuItemPromo(Boolean enableMenuItemPromo);
    Boolean isEnableMessageFromShortcut();
    boolean isEnableMessageFromShortcutSet();
    void setEnableMessageFromShortcut(Boolean enableMessageFromShortcut);
    FeatureFlags.EditModeTutorialConfig getEditModeTutorial();
    boolean isEditModeTutorialSet();
    void setEditModeTutorial(FeatureFlags.EditModeTutorialConfig editModeTutorial);
    String getTutorialSource();
    boolean isTutorialSourceSet();
    void setTutorialSource(String tutorialSource);
    Boolean isEnableSplash();
    boolean isEnableSplashSet();
    void setEnableSplash(Boolean enableSplash);
    Boolean isEnableLoginReminders();
    boolean isEnableLoginRemindersSet();
    void setEnableLoginReminders(Boolean enableLoginReminders);
    String getDoAction();
    boolean isDoActionSet();
    void setDoAction(String doAction);
    FeatureFlags.HighlightsConfig getHighlights();
    boolean isHighlightsSet();
    void setHighlights(FeatureFlags.HighlightsConfig highlights);
    FeatureFlags.BarActionsConfig getBarActions();
    boolean isBarActionsSet();
    void setBarActions(FeatureFlags.BarActionsConfig barActions);
    FeatureFlags.QuickActionsDto getQuickActions();
    boolean isQuickActionsSet();
    void setQuickActions(FeatureFlags.QuickActionsDto quickActions);
    List<String> getHiddenActions();
    boolean isHiddenActionsSet();
    void setHiddenActions(List<String> hiddenActions);
    Boolean isEnableMassSelect();
    boolean isEnableMassSelectSet();
    void setEnableMassSelect(Boolean enableMassSelect);
    Integer getMaxSelection();
    boolean isMaxSelectionSet();
    void setMaxSelection(Integer maxSelection);
    Integer getBatchSize();
    boolean isBatchSizeSet();
    void setBatchSize(Integer batchSize);
    Integer getMaxRetries();
    boolean isMaxRetriesSet();
    void setMaxRetries(Integer maxRetries);
    Boolean isEnableAutoRefresh();
    boolean isEnableAutoRefreshSet();
    void setEnableAutoRefresh(Boolean enableAutoRefresh);
    Integer getRefreshIntervalSec();
    boolean isRefreshIntervalSecSet();
    void setRefreshIntervalSec(Integer refreshIntervalSec);
    FeatureFlags.NotificationFilterPromoConfig getNotificationFilterPromo();
    boolean isNotificationFilterPromoSet();
    void setNotificationFilterPromo(FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo);
    Boolean isEnableNotificationSettings();
    boolean isEnableNotificationSettingsSet();
    void setEnableNotificationSettings(Boolean enableNotificationSettings);
    FeatureFlags.ImportantLetterReminderConfig getImportantLetterReminder();
    boolean isImportantLetterReminderSet();
    void setImportantLetterReminder(FeatureFlags.ImportantLetterReminderConfig importantLetterReminder);
    FeatureFlags.MenuItemPromoConfig getMenuItemPromo();
    boolean isMenuItemPromoSet();
    void setMenuItemPromo(FeatureFlags.MenuItemPromoConfig menuItemPromo);
    List<FeatureFlags.PackageCheckSource> getPackageChecks();
    boolean isPackageChecksSet();
    void setPackageChecks(List<FeatureFlags.PackageCheckSource> packageChecks);
    FeatureFlags.BonusOfflineConfig getBonusOffline();
    boolean isBonusOfflineSet();
    void setBonusOffline(FeatureFlags.BonusOfflineConfig bonusOffline);
    FeatureFlags.AppUpdateConfig getAppUpdate();
    boolean isAppUpdateSet();
    void setAppUpdate(FeatureFlags.AppUpdateConfig appUpdate);
    FeatureFlags.WelcomeLoginScreenConfig getWelcomeLoginScreen();
    boolean isWelcomeLoginScreenSet();
    void setWelcomeLoginScreen(FeatureFlags.WelcomeLoginScreenConfig welcomeLoginScreen);
    void mergeFrom(FeatureFlags src);

    interface PackageCheckSource {
      String getPackageName();
      void setPackageName(String packageName);
      String getUrl();
      void setUrl(String url);
    }

    interface ContentConfig {
      String getId();
      void setId(String id);
      FeatureFlags.ContentConfig.Details getDetails();
      void setDetails(FeatureFlags.ContentConfig.Details details);
      List<FeatureFlags.ContentConfig.Entry> getEntries();
      void setEntries(List<FeatureFlags.ContentConfig.Entry> entries);

      interface Entry {
        String getKey();
        void setKey(String key);
        String getValue();
        void setValue(String value);
      }

      interface Details {
        String getTitle();
        void setTitle(String title);
        String getSubtitle();
        void setSubtitle(String subtitle);
        String getDescription();
        void setDescription(String description);
        String getImageUrl();
        void setImageUrl(String imageUrl);
        String getIconUrl();
        void setIconUrl(String iconUrl);
        String getButtonText();
        void setButtonText(String buttonText);
        String getButtonUrl();
        void setButtonUrl(String buttonUrl);
        String getBackgroundColor();
        void setBackgroundColor(String backgroundColor);
        String getTextColor();
        void setTextColor(String textColor);
        String getButtonColor();
        void setButtonColor(String buttonColor);
        String getButtonTextColor();
        void setButtonTextColor(String buttonTextColor);
      }
    }

    interface PromptConfig {
      String getId();
      void setId(String id);
      String getText();
      void setText(String text);
      Integer getShowCount();
      void setShowCount(Integer showCount);
    }

    interface DeepLinkSource {
      String getHost();
      void setHost(String host);
      String getPath();
      void setPath(String path);
      Map<String, String> getParams();
      void setParams(Map<String, String> params);
    }

    interface ReplacementRuleSource {
      String getPattern();
      void setPattern(String pattern);
      Map<String, String> getParams();
      void setParams(Map<String, String> params);
      List<FeatureFlags.ReplacementRuleSource.Replacement> getReplacements();
      void setReplacements(List<FeatureFlags.ReplacementRuleSource.Replacement> replacements);
      String getName();
      void setName(String name);

      interface Replacement {
        String getKey();
        void setKey(String key);
        String getValue();
        void setValue(String value);
        String getType();
        void setType(String type);
      }
    }

    interface EmojiconDto {
      String getCode();
      void setCode(String code);
      String getName();
      void setName(String name);
      List<FeatureFlags.EmojiconDto.Variant> getVariants();
      void setVariants(List<FeatureFlags.EmojiconDto.Variant> variants);

      interface Variant {
        String getValue();
        void setValue(String value);
      }
    }

    interface MailboxFilterConfig {
      String getName();
      void setName(String name);
      List<String> getSenders();
      void setSenders(List<String> senders);
      List<String> getSubjects();
      void setSubjects(List<String> subjects);
      List<String> getFolders();
      void setFolders(List<String> folders);
    }

    interface PositionsConfig {
      String getName();
      void setName(String name);
      List<Integer> getPositions();
      void setPositions(List<Integer> positions);
    }

    interface WelcomeLoginScreenConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Boolean isShowRegistration();
      boolean isShowRegistrationSet();
      void setShowRegistration(Boolean showRegistration);
      String getLayout();
      boolean isLayoutSet();
      void setLayout(String layout);
      void mergeFrom(FeatureFlags.WelcomeLoginScreenConfig src);
    }

    interface AppUpdateConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      List<FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig> getSchedules();
      boolean isSchedulesSet();
      void setSchedules(List<FeatureFlags.AppUpdateConfig.AppUpdateScheduleConfig> schedules);
      void mergeFrom(FeatureFlags.AppUpdateConfig src);

      interface AppUpdateScheduleConfig {
        String getDateFormat();
        void setDateFormat(String dateFormat);
        String getStrategy();
        void setStrategy(String strategy);
        String getAcceptMode();
        void setAcceptMode(String acceptMode);
        Integer getStartHour();
        void setStartHour(Integer startHour);
        Integer getEndHour();
        void setEndHour(Integer endHour);
        Integer getIntervalHours();
        void setIntervalHours(Integer intervalHours);
        Integer getMaxAttempts();
        void setMaxAttempts(Integer maxAttempts);
      }
    }

    interface BonusOfflineConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Boolean isShowBanner();
      boolean isShowBannerSet();
      void setShowBanner(Boolean showBanner);
      Boolean isShowPromo();
      boolean isShowPromoSet();
      void setShowPromo(Boolean showPromo);
      Boolean isShowNotification();
      boolean isShowNotificationSet();
      void setShowNotification(Boolean showNotification);
      Integer getVersion();
      boolean isVersionSet();
      void setVersion(Integer version);
      String getInfoUrl();
      boolean isInfoUrlSet();
      void setInfoUrl(String infoUrl);
      String getSupportUrl();
      boolean isSupportUrlSet();
      void setSupportUrl(String supportUrl);
      void mergeFrom(FeatureFlags.BonusOfflineConfig src);
    }

    interface MenuItemPromoConfig {
      String getTitle();
      boolean isTitleSet();
      void setTitle(String title);
      String getStyle();
      boolean isStyleSet();
      void setStyle(String style);
      void mergeFrom(FeatureFlags.MenuItemPromoConfig src);
    }

    interface ImportantLetterReminderConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Integer getMorningHour();
      boolean isMorningHourSet();
      void setMorningHour(Integer morningHour);
      Integer getAfternoonHour();
      boolean isAfternoonHourSet();
      void setAfternoonHour(Integer afternoonHour);
      Integer getEveningHour();
      boolean isEveningHourSet();
      void setEveningHour(Integer eveningHour);
      Integer getDelayMinutes();
      boolean isDelayMinutesSet();
      void setDelayMinutes(Integer delayMinutes);
      Integer getMaxCount();
      boolean isMaxCountSet();
      void setMaxCount(Integer maxCount);
      Integer getIntervalMinutes();
      boolean isIntervalMinutesSet();
      void setIntervalMinutes(Integer intervalMinutes);
      void mergeFrom(FeatureFlags.ImportantLetterReminderConfig src);
    }

    interface NotificationFilterPromoConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Integer getMaxShows();
      boolean isMaxShowsSet();
      void setMaxShows(Integer maxShows);
      Integer getIntervalDays();
      boolean isIntervalDaysSet();
      void setIntervalDays(Integer intervalDays);
      void mergeFrom(FeatureFlags.NotificationFilterPromoConfig src);
    }

    interface QuickActionsDto {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Integer getMaxShows();
      boolean isMaxShowsSet();
      void setMaxShows(Integer maxShows);
      String getStyle();
      boolean isStyleSet();
      void setStyle(String style);
      void mergeFrom(FeatureFlags.QuickActionsDto src);
    }

    interface BarActionsConfig {
      FeatureFlags.BarActionsConfig.Actions getActions();
      boolean isActionsSet();
      void setActions(FeatureFlags.BarActionsConfig.Actions actions);
      void mergeFrom(FeatureFlags.BarActionsConfig src);

      interface Actions {
        List<String> getPrimary();
        boolean isPrimarySet();
        void setPrimary(List<String> primary);
        List<String> getSecondary();
        boolean isSecondarySet();
        void setSecondary(List<String> secondary);
        List<String> getHidden();
        boolean isHiddenSet();
        void setHidden(List<String> hidden);
        void mergeFrom(FeatureFlags.BarActionsConfig.Actions src);
      }
    }

    interface HighlightsConfig {
      String getTitle();
      boolean isTitleSet();
      void setTitle(String title);
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Boolean isShowIcon();
      boolean isShowIconSet();
      void setShowIcon(Boolean showIcon);
      String getText();
      boolean isTextSet();
      void setText(String text);
      Boolean isShowCounter();
      boolean isShowCounterSet();
      void setShowCounter(Boolean showCounter);
      void mergeFrom(FeatureFlags.HighlightsConfig src);
    }

    interface EditModeTutorialConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Integer getMinCount();
      boolean isMinCountSet();
      void setMinCount(Integer minCount);
      Integer getMaxCount();
      boolean isMaxCountSet();
      void setMaxCount(Integer maxCount);
      Integer getDelay();
      boolean isDelaySet();
      void setDelay(Integer delay);
      Integer getShowCount();
      boolean isShowCountSet();
      void setShowCount(Integer showCount);
      String getAnimationType();
      boolean isAnimationTypeSet();
      void setAnimationType(String animationType);
      FeatureFlags.EditModeTutorialConfig.Options getOptions();
      boolean isOptionsSet();
      void setOptions(FeatureFlags.EditModeTutorialConfig.Options options);
      FeatureFlags.EditModeTutorialConfig.Animation getAnimation();
      boolean isAnimationSet();
      void setAnimation(FeatureFlags.EditModeTutorialConfig.Animation animation);
      void mergeFrom(FeatureFlags.EditModeTutorialConfig src);

      interface Animation {
        String getName();
        boolean isNameSet();
        void setName(String name);
        void mergeFrom(FeatureFlags.EditModeTutorialConfig.Animation src);
      }

      interface Options {
        Boolean isShowOnce();
        boolean isShowOnceSet();
        void setShowOnce(Boolean showOnce);
        Boolean isShowHint();
        boolean isShowHintSet();
        void setShowHint(Boolean showHint);
        Boolean isShowArrow();
        boolean isShowArrowSet();
        void setShowArrow(Boolean showArrow);
        void mergeFrom(FeatureFlags.EditModeTutorialConfig.Options src);
      }
    }

    interface MassOperationsSearchConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      FeatureFlags.MassOperationsSearchConfig.Buttons getButtons();
      boolean isButtonsSet();
      void setButtons(FeatureFlags.MassOperationsSearchConfig.Buttons buttons);
      FeatureFlags.MassOperationsSearchConfig.Texts getTexts();
      boolean isTextsSet();
      void setTexts(FeatureFlags.MassOperationsSearchConfig.Texts texts);
      void mergeFrom(FeatureFlags.MassOperationsSearchConfig src);

      interface Texts {
        String getTitle();
        boolean isTitleSet();
        void setTitle(String title);
        String getSubtitle();
        boolean isSubtitleSet();
        void setSubtitle(String subtitle);
        String getConfirmText();
        boolean isConfirmTextSet();
        void setConfirmText(String confirmText);
        String getCancelText();
        boolean isCancelTextSet();
        void setCancelText(String cancelText);
        void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Texts src);
      }

      interface Buttons {
        FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton getLeft();
        boolean isLeftSet();
        void setLeft(FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton left);
        FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton getRight();
        boolean isRightSet();
        void setRight(FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton right);
        void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons src);

        interface RightButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons.RightButton src);
        }

        interface LeftButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsSearchConfig.Buttons.LeftButton src);
        }
      }
    }

    interface MassOperationsAnyFolderConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      FeatureFlags.MassOperationsAnyFolderConfig.Buttons getButtons();
      boolean isButtonsSet();
      void setButtons(FeatureFlags.MassOperationsAnyFolderConfig.Buttons buttons);
      FeatureFlags.MassOperationsAnyFolderConfig.Texts getTexts();
      boolean isTextsSet();
      void setTexts(FeatureFlags.MassOperationsAnyFolderConfig.Texts texts);
      void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig src);

      interface Texts {
        String getTitle();
        boolean isTitleSet();
        void setTitle(String title);
        String getSubtitle();
        boolean isSubtitleSet();
        void setSubtitle(String subtitle);
        String getConfirmText();
        boolean isConfirmTextSet();
        void setConfirmText(String confirmText);
        String getCancelText();
        boolean isCancelTextSet();
        void setCancelText(String cancelText);
        void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Texts src);
      }

      interface Buttons {
        FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton getLeft();
        boolean isLeftSet();
        void setLeft(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton left);
        FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton getRight();
        boolean isRightSet();
        void setRight(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton right);
        void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons src);

        interface RightButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.RightButton src);
        }

        interface LeftButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.Buttons.LeftButton src);
        }
      }
    }

    interface MassOperationsConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      List<Long> getFolderIds();
      boolean isFolderIdsSet();
      void setFolderIds(List<Long> folderIds);
      FeatureFlags.MassOperationsConfig.Buttons getButtons();
      boolean isButtonsSet();
      void setButtons(FeatureFlags.MassOperationsConfig.Buttons buttons);
      FeatureFlags.MassOperationsConfig.Texts getTexts();
      boolean isTextsSet();
      void setTexts(FeatureFlags.MassOperationsConfig.Texts texts);
      void mergeFrom(FeatureFlags.MassOperationsConfig src);

      interface Texts {
        String getTitle();
        boolean isTitleSet();
        void setTitle(String title);
        String getSubtitle();
        boolean isSubtitleSet();
        void setSubtitle(String subtitle);
        String getConfirmText();
        boolean isConfirmTextSet();
        void setConfirmText(String confirmText);
        String getCancelText();
        boolean isCancelTextSet();
        void setCancelText(String cancelText);
        void mergeFrom(FeatureFlags.MassOperationsConfig.Texts src);
      }

      interface Buttons {
        FeatureFlags.MassOperationsConfig.Buttons.LeftButton getLeft();
        boolean isLeftSet();
        void setLeft(FeatureFlags.MassOperationsConfig.Buttons.LeftButton left);
        FeatureFlags.MassOperationsConfig.Buttons.RightButton getRight();
        boolean isRightSet();
        void setRight(FeatureFlags.MassOperationsConfig.Buttons.RightButton right);
        void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons src);

        interface RightButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons.RightButton src);
        }

        interface LeftButton {
          String getType();
          boolean isTypeSet();
          void setType(String type);
          List<String> getActions();
          boolean isActionsSet();
          void setActions(List<String> actions);
          void mergeFrom(FeatureFlags.MassOperationsConfig.Buttons.LeftButton src);
        }
      }
    }

    interface MetaSource {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      List<Long> getFolderIds();
      boolean isFolderIdsSet();
      void setFolderIds(List<Long> folderIds);
      FeatureFlags.MetaSource.Labels getLabels();
      boolean isLabelsSet();
      void setLabels(FeatureFlags.MetaSource.Labels labels);
      Map<String, FeatureFlags.MetaSource.Colors> getColors();
      boolean isColorsSet();
      void setColors(Map<String, FeatureFlags.MetaSource.Colors> colors);
      Boolean isShowIcons();
      boolean isShowIconsSet();
      void setShowIcons(Boolean showIcons);
      Boolean isShowCounters();
      boolean isShowCountersSet();
      void setShowCounters(Boolean showCounters);
      Boolean isShowBadges();
      boolean isShowBadgesSet();
      void setShowBadges(Boolean showBadges);
      void mergeFrom(FeatureFlags.MetaSource src);

      interface Colors {
        String getBackgroundColor();
        void setBackgroundColor(String backgroundColor);
        String getTextColor();
        void setTextColor(String textColor);
      }

      interface Labels {
        String getTitle();
        boolean isTitleSet();
        void setTitle(String title);
        String getSubtitle();
        boolean isSubtitleSet();
        void setSubtitle(String subtitle);
        String getButtonText();
        boolean isButtonTextSet();
        void setButtonText(String buttonText);
        String getMode();
        boolean isModeSet();
        void setMode(String mode);
        void mergeFrom(FeatureFlags.MetaSource.Labels src);
      }
    }

    interface OauthButtonConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Boolean isShowLabel();
      boolean isShowLabelSet();
      void setShowLabel(Boolean showLabel);
      void mergeFrom(FeatureFlags.OauthButtonConfig src);
    }

    interface AmpSettingsConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      String getViewerUrl();
      boolean isViewerUrlSet();
      void setViewerUrl(String viewerUrl);
      String getLibPrefix();
      boolean isLibPrefixSet();
      void setLibPrefix(String libPrefix);
      String getProxyUrl();
      boolean isProxyUrlSet();
      void setProxyUrl(String proxyUrl);
      Boolean isCacheEnabled();
      boolean isCacheEnabledSet();
      void setCacheEnabled(Boolean cacheEnabled);
      Integer getTimeout();
      boolean isTimeoutSet();
      void setTimeout(Integer timeout);
      String getViewerName();
      boolean isViewerNameSet();
      void setViewerName(String viewerName);
      void mergeFrom(FeatureFlags.AmpSettingsConfig src);
    }

    interface LicenseAgreementConfig {
      String getText();
      boolean isTextSet();
      void setText(String text);
      String getPrivacyUrl();
      boolean isPrivacyUrlSet();
      void setPrivacyUrl(String privacyUrl);
      String getTermsUrl();
      boolean isTermsUrlSet();
      void setTermsUrl(String termsUrl);
      String getTitle();
      boolean isTitleSet();
      void setTitle(String title);
      void mergeFrom(FeatureFlags.LicenseAgreementConfig src);
    }

    interface AppSyncConfig {
      Integer getInterval();
      boolean isIntervalSet();
      void setInterval(Integer interval);
      Integer getRetries();
      boolean isRetriesSet();
      void setRetries(Integer retries);
      Integer getBatch();
      boolean isBatchSet();
      void setBatch(Integer batch);
      Integer getMaxItems();
      boolean isMaxItemsSet();
      void setMaxItems(Integer maxItems);
      void mergeFrom(FeatureFlags.AppSyncConfig src);
    }

    interface ScheduleConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      String getSortBy();
      boolean isSortBySet();
      void setSortBy(String sortBy);
      Integer getLimit();
      boolean isLimitSet();
      void setLimit(Integer limit);
      void mergeFrom(FeatureFlags.ScheduleConfig src);
    }

    interface ChangeCategoryConfig {
      List<String> getSenders();
      boolean isSendersSet();
      void setSenders(List<String> senders);
      List<String> getFolders();
      boolean isFoldersSet();
      void setFolders(List<String> folders);
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      List<String> getCategories();
      boolean isCategoriesSet();
      void setCategories(List<String> categories);
      void mergeFrom(FeatureFlags.ChangeCategoryConfig src);
    }

    interface ResourcesConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      List<FeatureFlags.ResourcesConfig.ResourceGroupConfig> getGroups();
      boolean isGroupsSet();
      void setGroups(List<FeatureFlags.ResourcesConfig.ResourceGroupConfig> groups);
      List<FeatureFlags.ResourcesConfig.ResourceConfig> getConfigs();
      boolean isConfigsSet();
      void setConfigs(List<FeatureFlags.ResourcesConfig.ResourceConfig> configs);
      void mergeFrom(FeatureFlags.ResourcesConfig src);

      interface ResourceConfig {
        List<String> getNames();
        void setNames(List<String> names);
        String getBasePath();
        void setBasePath(String basePath);
        String getCachePath();
        void setCachePath(String cachePath);
        String getLocalPath();
        void setLocalPath(String localPath);
        Map<String, String> getMapping();
        void setMapping(Map<String, String> mapping);
      }

      interface ResourceGroupConfig {
        List<FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig> getItems();
        void setItems(List<FeatureFlags.ResourcesConfig.ResourceGroupConfig.ResourceItemConfig> items);
        String getName();
        void setName(String name);

        interface ResourceItemConfig {
          String getName();
          void setName(String name);
          String getUrl();
          void setUrl(String url);
        }
      }
    }

    interface PlatesDto {

      /**
       * One of the kinds of PlateItem; accept calls the visitor method of its kind.
       */
      interface PlateItem {
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);

        interface Visitor<T> {
          T visit(FeatureFlags.PlatesDto.NumberPlate item);
          T visit(FeatureFlags.PlatesDto.LinkListPlate item);
          T visit(FeatureFlags.PlatesDto.IndexListPlate item);
          T visit(FeatureFlags.PlatesDto.TextPlate item);
          T visit(FeatureFlags.PlatesDto.TextRangePlate item);
        }
      }
      List<FeatureFlags.PlatesDto.PlateItem> getItems();
      boolean isItemsSet();
      void setItems(List<FeatureFlags.PlatesDto.PlateItem> items);
      List<FeatureFlags.PlatesDto.PlateGroup> getGroups();
      boolean isGroupsSet();
      void setGroups(List<FeatureFlags.PlatesDto.PlateGroup> groups);
      void mergeFrom(FeatureFlags.PlatesDto src);

      interface NumberPlate extends FeatureFlags.PlatesDto.PlateItem {
        Integer getValue();
        void setValue(Integer value);
        Integer getMin();
        void setMin(Integer min);
        Integer getMax();
        void setMax(Integer max);
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);
      }

      interface LinkListPlate extends FeatureFlags.PlatesDto.PlateItem {
        List<FeatureFlags.PlatesDto.LinkListPlate.Link> getLinks();
        void setLinks(List<FeatureFlags.PlatesDto.LinkListPlate.Link> links);
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);

        interface Link {
          String getTitle();
          void setTitle(String title);
          String getUrl();
          void setUrl(String url);
          String getIcon();
          void setIcon(String icon);
        }
      }

      interface IndexListPlate extends FeatureFlags.PlatesDto.PlateItem {
        List<Integer> getIndexes();
        void setIndexes(List<Integer> indexes);
        Integer getFrom();
        void setFrom(Integer from);
        Integer getTo();
        void setTo(Integer to);
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);
      }

      interface TextPlate extends FeatureFlags.PlatesDto.PlateItem {
        String getTitle();
        void setTitle(String title);
        String getText();
        void setText(String text);
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);
      }

      interface TextRangePlate extends FeatureFlags.PlatesDto.PlateItem {
        String getTitle();
        void setTitle(String title);
        String getText();
        void setText(String text);
        Integer getMin();
        void setMin(Integer min);
        Integer getMax();
        void setMax(Integer max);
        <T> T accept(FeatureFlags.PlatesDto.PlateItem.Visitor<T> visitor);
      }

      interface PlateGroup {

        /**
         * One of the kinds of Block; accept calls the visitor method of its kind.
         */
        interface Block {
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);

          interface Visitor<T> {
            T visit(FeatureFlags.PlatesDto.PlateGroup.NumberBlock item);
            T visit(FeatureFlags.PlatesDto.PlateGroup.LinkListBlock item);
            T visit(FeatureFlags.PlatesDto.PlateGroup.IndexListBlock item);
            T visit(FeatureFlags.PlatesDto.PlateGroup.TextBlock item);
            T visit(FeatureFlags.PlatesDto.PlateGroup.TextRangeBlock item);
          }
        }
        String getId();
        void setId(String id);
        String getTitle();
        void setTitle(String title);
        List<FeatureFlags.PlatesDto.PlateGroup.Block> getBlocks();
        void setBlocks(List<FeatureFlags.PlatesDto.PlateGroup.Block> blocks);
        Boolean isClosable();
        void setClosable(Boolean closable);
        List<String> getFolders();
        void setFolders(List<String> folders);
        String getDescription();
        void setDescription(String description);
        Boolean isPinned();
        void setPinned(Boolean pinned);
        String getPlacement();
        void setPlacement(String placement);
        List<FeatureFlags.PlatesDto.PlateGroup.Condition> getConditions();
        void setConditions(List<FeatureFlags.PlatesDto.PlateGroup.Condition> conditions);
        List<FeatureFlags.PlatesDto.PlateGroup.Button> getButtons();
        void setButtons(List<FeatureFlags.PlatesDto.PlateGroup.Button> buttons);
        String getIcon();
        void setIcon(String icon);
        String getImage();
        void setImage(String image);
        String getTitleColor();
        void setTitleColor(String titleColor);
        String getTextColor();
        void setTextColor(String textColor);
        String getBackgroundColor();
        void setBackgroundColor(String backgroundColor);
        List<FeatureFlags.PlatesDto.PlateGroup.Action> getActions();
        void setActions(List<FeatureFlags.PlatesDto.PlateGroup.Action> actions);

        interface NumberBlock extends FeatureFlags.PlatesDto.PlateGroup.Block {
          Integer getValue();
          void setValue(Integer value);
          Integer getMin();
          void setMin(Integer min);
          Integer getMax();
          void setMax(Integer max);
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);
        }

        interface LinkListBlock extends FeatureFlags.PlatesDto.PlateGroup.Block {
          List<FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link> getLinks();
          void setLinks(List<FeatureFlags.PlatesDto.PlateGroup.LinkListBlock.Link> links);
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);

          interface Link {
            String getTitle();
            void setTitle(String title);
            String getUrl();
            void setUrl(String url);
            String getIcon();
            void setIcon(String icon);
          }
        }

        interface IndexListBlock extends FeatureFlags.PlatesDto.PlateGroup.Block {
          List<Integer> getIndexes();
          void setIndexes(List<Integer> indexes);
          Integer getFrom();
          void setFrom(Integer from);
          Integer getTo();
          void setTo(Integer to);
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);
        }

        interface TextBlock extends FeatureFlags.PlatesDto.PlateGroup.Block {
          String getTitle();
          void setTitle(String title);
          String getText();
          void setText(String text);
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);
        }

        interface TextRangeBlock extends FeatureFlags.PlatesDto.PlateGroup.Block {
          String getTitle();
          void setTitle(String title);
          String getText();
          void setText(String text);
          Integer getMin();
          void setMin(Integer min);
          Integer getMax();
          void setMax(Integer max);
          <T> T accept(FeatureFlags.PlatesDto.PlateGroup.Block.Visitor<T> visitor);
        }

        interface Action {
          String getName();
          void setName(String name);
          String getUrl();
          void setUrl(String url);
        }

        interface Button {
          String getId();
          void setId(String id);
          FeatureFlags.PlatesDto.PlateGroup.Button.Target getTarget();
          void setTarget(FeatureFlags.PlatesDto.PlateGroup.Button.Target target);
          String getType();
          void setType(String type);
          String getText();
          void setText(String text);
          String getUrl();
          void setUrl(String url);
          String getStyle();
          void setStyle(String style);

          interface Target {
            String getType();
            void setType(String type);
            String getUrl();
            void setUrl(String url);
            FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload getPayload();
            void setPayload(FeatureFlags.PlatesDto.PlateGroup.Button.Target.Payload payload);

            interface Payload {
              String getId();
              void setId(String id);
              String getTitle();
              void setTitle(String title);
              String getSubtitle();
              void setSubtitle(String subtitle);
              String getText();
              void setText(String text);
              String getImageUrl();
              void setImageUrl(String imageUrl);
              String getButtonText();
              void setButtonText(String buttonText);
              List<Map<String, String>> getItems();
              void setItems(List<Map<String, String>> items);
            }
          }
        }

        interface Condition {
          String getName();
          void setName(String name);
          String getValue();
          void setValue(String value);
          Integer getPosition();
          void setPosition(Integer position);
          Integer getOffset();
          void setOffset(Integer offset);
          String getScope();
          void setScope(String scope);
        }
      }
    }

    interface AuthFlowConfig {
      FeatureFlags.AuthFlowConfig.WebLoginConfig getWebLogin();
      boolean isWebLoginSet();
      void setWebLogin(FeatureFlags.AuthFlowConfig.WebLoginConfig webLogin);
      Boolean isSmartlockEnabled();
      boolean isSmartlockEnabledSet();
      void setSmartlockEnabled(Boolean smartlockEnabled);
      Boolean isTwoStepEnabled();
      boolean isTwoStepEnabledSet();
      void setTwoStepEnabled(Boolean twoStepEnabled);
      String getStartUrl();
      boolean isStartUrlSet();
      void setStartUrl(String startUrl);
      Boolean isWebviewEnabled();
      boolean isWebviewEnabledSet();
      void setWebviewEnabled(Boolean webviewEnabled);
      String getSuccessPattern();
      boolean isSuccessPatternSet();
      void setSuccessPattern(String successPattern);
      String getFailPattern();
      boolean isFailPatternSet();
      void setFailPattern(String failPattern);
      FeatureFlags.AuthFlowConfig.SmartlockConfig getSmartlock();
      boolean isSmartlockSet();
      void setSmartlock(FeatureFlags.AuthFlowConfig.SmartlockConfig smartlock);
      FeatureFlags.AuthFlowConfig.AccountManagerConfig getAccountManager();
      boolean isAccountManagerSet();
      void setAccountManager(FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager);
      void mergeFrom(FeatureFlags.AuthFlowConfig src);

      interface AccountManagerConfig {
        Boolean isEnabled();
        boolean isEnabledSet();
        void setEnabled(Boolean enabled);
        List<String> getPackages();
        boolean isPackagesSet();
        void setPackages(List<String> packages);
        List<String> getAccounts();
        boolean isAccountsSet();
        void setAccounts(List<String> accounts);
        void mergeFrom(FeatureFlags.AuthFlowConfig.AccountManagerConfig src);
      }

      interface SmartlockConfig {
        Boolean isEnabled();
        boolean isEnabledSet();
        void setEnabled(Boolean enabled);
        void mergeFrom(FeatureFlags.AuthFlowConfig.SmartlockConfig src);
      }

      interface WebLoginConfig {
        Boolean isEnabled();
        boolean isEnabledSet();
        void setEnabled(Boolean enabled);
        FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig getView();
        boolean isViewSet();
        void setView(FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig view);
        Boolean isFullscreen();
        boolean isFullscreenSet();
        void setFullscreen(Boolean fullscreen);
        String getPosition();
        boolean isPositionSet();
        void setPosition(String position);
        Boolean isHideToolbar();
        boolean isHideToolbarSet();
        void setHideToolbar(Boolean hideToolbar);
        Boolean isClearCookies();
        boolean isClearCookiesSet();
        void setClearCookies(Boolean clearCookies);
        String getLoginUrl();
        boolean isLoginUrlSet();
        void setLoginUrl(String loginUrl);
        void mergeFrom(FeatureFlags.AuthFlowConfig.WebLoginConfig src);

        interface ViewConfig {
          String getMode();
          boolean isModeSet();
          void setMode(String mode);
          Boolean isShowTitle();
          boolean isShowTitleSet();
          void setShowTitle(Boolean showTitle);
          Boolean isShowClose();
          boolean isShowCloseSet();
          void setShowClose(Boolean showClose);
          Boolean isAllowBack();
          boolean isAllowBackSet();
          void setAllowBack(Boolean allowBack);
          void mergeFrom(FeatureFlags.AuthFlowConfig.WebLoginConfig.ViewConfig src);
        }
      }
    }

    interface NotificationSmartRepliesConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Boolean isExpanded();
      boolean isExpandedSet();
      void setExpanded(Boolean expanded);
      String getMode();
      boolean isModeSet();
      void setMode(String mode);
      Integer getMaxReplies();
      boolean isMaxRepliesSet();
      void setMaxReplies(Integer maxReplies);
      Integer getMaxLength();
      boolean isMaxLengthSet();
      void setMaxLength(Integer maxLength);
      Long getTimeout();
      boolean isTimeoutSet();
      void setTimeout(Long timeout);
      void mergeFrom(FeatureFlags.NotificationSmartRepliesConfig src);
    }

    interface RestoreAuthFlowConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      Integer getTimeout();
      boolean isTimeoutSet();
      void setTimeout(Integer timeout);
      List<Integer> getHours();
      boolean isHoursSet();
      void setHours(List<Integer> hours);
      Boolean isRetry();
      boolean isRetrySet();
      void setRetry(Boolean retry);
      Integer getLimit();
      boolean isLimitSet();
      void setLimit(Integer limit);
      void mergeFrom(FeatureFlags.RestoreAuthFlowConfig src);
    }

    interface ClickerConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      String getPattern();
      boolean isPatternSet();
      void setPattern(String pattern);
      String getEndpoint();
      boolean isEndpointSet();
      void setEndpoint(String endpoint);
      void mergeFrom(FeatureFlags.ClickerConfig src);
    }

    interface PrebidConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      String getClientId();
      boolean isClientIdSet();
      void setClientId(String clientId);
      String getClientSecret();
      boolean isClientSecretSet();
      void setClientSecret(String clientSecret);
      void mergeFrom(FeatureFlags.PrebidConfig src);
    }

    interface MessageFromShortcutConfig {
      String getText();
      boolean isTextSet();
      void setText(String text);
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      FeatureFlags.MessageFromShortcutConfig.SnackbarConfig getSnackbar();
      boolean isSnackbarSet();
      void setSnackbar(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbar);
      void mergeFrom(FeatureFlags.MessageFromShortcutConfig src);

      interface SnackbarConfig {
        Boolean isEnabled();
        boolean isEnabledSet();
        void setEnabled(Boolean enabled);
        Boolean isShowAction();
        boolean isShowActionSet();
        void setShowAction(Boolean showAction);
        String getText();
        boolean isTextSet();
        void setText(String text);
        void mergeFrom(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig src);
      }
    }

    interface WebviewEventConfig {
      Boolean isEnabled();
      boolean isEnabledSet();
      void setEnabled(Boolean enabled);
      String getEventName();
      boolean isEventNameSet();
      void setEventName(String eventName);
      List<String> getEvents();
      boolean isEventsSet();
      void setEvents(List<String> events);
      void mergeFrom(FeatureFlags.WebviewEventConfig src);
    }
  }
}
