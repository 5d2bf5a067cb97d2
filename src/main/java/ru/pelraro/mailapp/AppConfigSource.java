/*
 * Declares the whole app configuration as a tree of interfaces. AppConfigSource holds the segment
 * values, the configuration version and the FeatureFlags block. FeatureFlags holds one entry per
 * setting plus many nested config interfaces. Most settings come as a getter, a matching changed
 * flag and a setter, and each object that has such flags also has a mergeFrom that takes another
 * instance of its own type. Types used only as list or map elements have plain getters and setters
 * and no flags.
 */
package ru.pelraro.mailapp;

import java.util.List;
import java.util.Map;

/**
 * The app settings as read from the configuration: each value with a flag telling whether it was
 * given. AppConfigSourceImpl implements it; the nested FeatureFlags block holds the feature settings.
 */
public interface AppConfigSource {
  /**
   * This is the first getter, changed-flag and setter triple. Renaming a setting means changing
   * all three names together, in every implementation as well.
   */
  String getSegment();
  boolean isSegmentChanged();
  void setSegment(String segment);
  /**
   * The segments are a String-to-String map with no fixed key set. A reader has to handle a
   * missing key as well as a null map, since the type allows both.
   */
  Map<String, String> getSegments();
  boolean isSegmentsChanged();
  void setSegments(Map<String, String> segments);
  /**
   * The version is text. If two versions are compared with String.compareTo, they are ordered by
   * characters, so 10 sorts before 9.
   */
  String getConfigVersion();
  boolean isConfigVersionChanged();
  void setConfigVersion(String configVersion);
  String getCondS();
  boolean isCondSChanged();
  void setCondS(String condS);
  /**
   * The changed flag for the features block is isConfigChanged, not isFeaturesChanged as the
   * pattern elsewhere would suggest. Code looking for this flag has to use that name.
   */
  FeatureFlags getFeatures();
  boolean isConfigChanged();
  void setFeatures(FeatureFlags features);
  /**
   * The source parameter is typed as the interface, so any implementation can be passed. The
   * method returns nothing, so the merge can only act on the receiver; it cannot hand back a
   * merged copy.
   */
  void mergeFrom(AppConfigSource src);

  /**
   * Holds the feature settings, both flat values and nested objects. The nested interfaces are
   * declared inside FeatureFlags, so their full names start with FeatureFlags, and code outside
   * must use those qualified names.
   */
  interface FeatureFlags {
    /**
     * A nested config object can itself be null. A reader has to get the object first, and each of
     * its getters can again return null.
     */
    FeatureFlags.WebviewEventConfig getWebviewEvent();
    boolean isWebviewEventChanged();
    void setWebviewEvent(FeatureFlags.WebviewEventConfig webviewEvent);
    FeatureFlags.MessageFromShortcutConfig getMessageFromShortcutConfig();
    boolean isMessageFromShortcutConfigChanged();
    void setMessageFromShortcutConfig(FeatureFlags.MessageFromShortcutConfig messageFromShortcutConfig);
    /**
     * A list setting can be null or empty, and the two are different values; nothing in this
     * interface turns null into an empty list.
     */
    List<String> getLoginSuggestedDomains();
    boolean isLoginSuggestedDomainsChanged();
    void setLoginSuggestedDomains(List<String> loginSuggestedDomains);
    FeatureFlags.PrebidConfig getPrebid();
    boolean isPrebidChanged();
    void setPrebid(FeatureFlags.PrebidConfig prebid);
    /**
     * Boolean settings return the boxed type. Unboxing a null in an if statement or a boolean
     * assignment throws NullPointerException, whereas Boolean.TRUE.equals of the value treats null
     * as false.
     */
    Boolean getOkHttpNetworkServiceEnabled();
    boolean isOkHttpNetworkServiceEnabledChanged();
    void setOkHttpNetworkServiceEnabled(Boolean okHttpNetworkServiceEnabled);
    /**
     * This value is a Long, while most numeric settings are Integer. Storing it in an int needs
     * both a cast and a null check.
     */
    Long getOkHttpPingInterval();
    boolean isOkHttpPingIntervalChanged();
    void setOkHttpPingInterval(Long okHttpPingInterval);
    Boolean getRequestDurationAnalyticsEnabled();
    boolean isRequestDurationAnalyticsEnabledChanged();
    void setRequestDurationAnalyticsEnabled(Boolean requestDurationAnalyticsEnabled);
    Boolean getCrashlyticsEnabled();
    boolean isCrashlyticsEnabledChanged();
    void setCrashlyticsEnabled(Boolean crashlyticsEnabled);
    Boolean getBatchPrefetchEnabled();
    boolean isBatchPrefetchEnabledChanged();
    void setBatchPrefetchEnabled(Boolean batchPrefetchEnabled);
    Boolean getEnableSystemUseragentUpdate();
    boolean isEnableSystemUseragentUpdateChanged();
    void setEnableSystemUseragentUpdate(Boolean enableSystemUseragentUpdate);
    Boolean getMovePushProcessingEnabled();
    boolean isMovePushProcessingEnabledChanged();
    void setMovePushProcessingEnabled(Boolean movePushProcessingEnabled);
    FeatureFlags.ClickerConfig getClicker();
    boolean isClickerChanged();
    void setClicker(FeatureFlags.ClickerConfig clicker);
    FeatureFlags.RestoreAuthFlowConfig getRestoreAuthFlow();
    boolean isRestoreAuthFlowChanged();
    void setRestoreAuthFlow(FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow);
    Boolean getBetaChannelEnabled();
    boolean isBetaChannelEnabledChanged();
    void setBetaChannelEnabled(Boolean betaChannelEnabled);
    List<String> getPayFromLetterPlates();
    boolean isPayFromLetterPlatesChanged();
    void setPayFromLetterPlates(List<String> payFromLetterPlates);
    /**
     * Plain String settings like this one can be null or empty, and the interface sets no format
     * for them.
     */
    String getGibddPlateSkin();
    boolean isGibddPlateSkinChanged();
    void setGibddPlateSkin(String gibddPlateSkin);
    String getJsonname();
    boolean isJsonnameChanged();
    void setJsonname(String jsonname);
    /**
     * The map's get returns null both for a missing key and for a key mapped to null; containsKey
     * is the only way to tell the two apart.
     */
    Map<String, String> getTrustedUrls();
    boolean isTrustedUrlsChanged();
    void setTrustedUrls(Map<String, String> trustedUrls);
    Boolean getTrustedUrlsLoadingViewEnabled();
    boolean isTrustedUrlsLoadingViewEnabledChanged();
    void setTrustedUrlsLoadingViewEnabled(Boolean trustedUrlsLoadingViewEnabled);
    /**
     * The elements are TransactionCategoryConfig, which has no changed flags and no mergeFrom.
     * Only the list as a whole has a flag.
     */
    List<FeatureFlags.TransactionCategoryConfig> getPushCategoryMap();
    boolean isPushCategoryMapChanged();
    void setPushCategoryMap(List<FeatureFlags.TransactionCategoryConfig> pushCategoryMap);
    /**
     * Same shape as the line above: the PushTypeConfig elements have plain accessors, and one
     * changed flag covers the whole list.
     */
    List<FeatureFlags.PushTypeConfig> getPushTypes();
    boolean isPushTypesChanged();
    void setPushTypes(List<FeatureFlags.PushTypeConfig> pushTypes);
    FeatureFlags.NotificationSmartRepliesConfig getNotificationSmartReplies();
    boolean isNotificationSmartRepliesChanged();
    void setNotificationSmartReplies(FeatureFlags.NotificationSmartRepliesConfig notificationSmartReplies);
    FeatureFlags.AuthFlowConfig getAuthFlow();
    boolean isAuthFlowChanged();
    void setAuthFlow(FeatureFlags.AuthFlowConfig authFlow);
    /**
     * The promo block is a PlatesDto, a tree of rule and plate types declared further down.
     */
    FeatureFlags.PlatesDto getPromo();
    boolean isPromoChanged();
    void setPromo(FeatureFlags.PlatesDto promo);
    /**
     * ResourcesConfig has its own flags and mergeFrom, but the elements of its lists have no
     * flags.
     */
    FeatureFlags.ResourcesConfig getResources();
    boolean isResourcesChanged();
    void setResources(FeatureFlags.ResourcesConfig resources);
    /**
     * Each EmojiconDto in this list has its own getStickers, so the same getter name appears at
     * two levels with different element types.
     */
    List<FeatureFlags.EmojiconDto> getStickers();
    boolean isStickersChanged();
    void setStickers(List<FeatureFlags.EmojiconDto> stickers);
    /**
     * Boolean settings continue from here in the same triple form, each with the boxed type and
     * its own flag.
     */
    Boolean getUseCommonMailList();
    boolean isUseCommonMailListChanged();
    void setUseCommonMailList(Boolean useCommonMailList);
    Boolean getUseReferenceTable();
    boolean isUseReferenceTableChanged();
    void setUseReferenceTable(Boolean useReferenceTable);
    Boolean getUsingJsCalculatedHeight();
    boolean isUsingJsCalculatedHeightChanged();
    void setUsingJsCalculatedHeight(Boolean usingJsCalculatedHeight);
    String getRestoreAccessUrl();
    boolean isRestoreAccessUrlChanged();
    void setRestoreAccessUrl(String restoreAccessUrl);
    String getCleanmasterUrl();
    boolean isCleanmasterUrlChanged();
    void setCleanmasterUrl(String cleanmasterUrl);
    String getEulaUrl();
    boolean isEulaUrlChanged();
    void setEulaUrl(String eulaUrl);
    Boolean getAllowRegistrationsWithoutPhone();
    boolean isAllowRegistrationsWithoutPhoneChanged();
    void setAllowRegistrationsWithoutPhone(Boolean allowRegistrationsWithoutPhone);
    Boolean getLightMode();
    boolean isLightModeChanged();
    void setLightMode(Boolean lightMode);
    Boolean getDisableServiceWorker();
    boolean isDisableServiceWorkerChanged();
    void setDisableServiceWorker(Boolean disableServiceWorker);
    Boolean getUnsubscribeEnabled();
    boolean isUnsubscribeEnabledChanged();
    void setUnsubscribeEnabled(Boolean unsubscribeEnabled);
    String getSecuritySettingsUrl();
    boolean isSecuritySettingsUrlChanged();
    void setSecuritySettingsUrl(String securitySettingsUrl);
    /**
     * This is a single String, while the other domain settings are lists. Any splitting into parts
     * is left to the reader.
     */
    String getSecuritySettingsDomains();
    boolean isSecuritySettingsDomainsChanged();
    void setSecuritySettingsDomains(String securitySettingsDomains);
    Boolean getShowRemoveDialogInMailView();
    boolean isShowRemoveDialogInMailViewChanged();
    void setShowRemoveDialogInMailView(Boolean showRemoveDialogInMailView);
    Boolean getCounterBadgeEnabled();
    boolean isCounterBadgeEnabledChanged();
    void setCounterBadgeEnabled(Boolean counterBadgeEnabled);
    Boolean getSanitizeHtmlEnabled();
    boolean isSanitizeHtmlEnabledChanged();
    void setSanitizeHtmlEnabled(Boolean sanitizeHtmlEnabled);
    Boolean getCheckFacebookInstalled();
    boolean isCheckFacebookInstalledChanged();
    void setCheckFacebookInstalled(Boolean checkFacebookInstalled);
    Boolean getDataAttributesExtractionEnabled();
    boolean isDataAttributesExtractionEnabledChanged();
    void setDataAttributesExtractionEnabled(Boolean dataAttributesExtractionEnabled);
    /**
     * A list of ReplacementRuleSource, each of which holds its own list of conditions. No level
     * below the list itself has a changed flag.
     */
    List<FeatureFlags.ReplacementRuleSource> getLinksReplacementRules();
    boolean isLinksReplacementRulesChanged();
    void setLinksReplacementRules(List<FeatureFlags.ReplacementRuleSource> linksReplacementRules);
    /**
     * The DeepLinkSource elements each hold a params map; like the other element types, they have
     * no flags.
     */
    List<FeatureFlags.DeepLinkSource> getMailAppDeepLinks();
    boolean isMailAppDeepLinksChanged();
    void setMailAppDeepLinks(List<FeatureFlags.DeepLinkSource> mailAppDeepLinks);
    Boolean getAddContactFooterEnabled();
    boolean isAddContactFooterEnabledChanged();
    void setAddContactFooterEnabled(Boolean addContactFooterEnabled);
    Boolean getReadPushButtonShow();
    boolean isReadPushButtonShowChanged();
    void setReadPushButtonShow(Boolean readPushButtonShow);
    Boolean getPushActionIconAllowed();
    boolean isPushActionIconAllowedChanged();
    void setPushActionIconAllowed(Boolean pushActionIconAllowed);
    List<String> getTornadoApiRequests();
    boolean isTornadoApiRequestsChanged();
    void setTornadoApiRequests(List<String> tornadoApiRequests);
    Boolean getLibverifyEnabled();
    boolean isLibverifyEnabledChanged();
    void setLibverifyEnabled(Boolean libverifyEnabled);
    Boolean getRecaptchaEnabled();
    boolean isRecaptchaEnabledChanged();
    void setRecaptchaEnabled(Boolean recaptchaEnabled);
    Boolean getMsgBodyAdBlockEnabled();
    boolean isMsgBodyAdBlockEnabledChanged();
    void setMsgBodyAdBlockEnabled(Boolean msgBodyAdBlockEnabled);
    /**
     * Integer settings follow the same null rule as the Boolean ones: unboxing a null throws. The
     * interface checks no range, so zero and negative values are passed through as they are.
     */
    Integer getConnectionSamplingPeriodSeconds();
    boolean isConnectionSamplingPeriodSecondsChanged();
    void setConnectionSamplingPeriodSeconds(Integer connectionSamplingPeriodSeconds);
    List<String> getSearchTransactionCategories();
    boolean isSearchTransactionCategoriesChanged();
    void setSearchTransactionCategories(List<String> searchTransactionCategories);
    List<String> getEnabledSounds();
    boolean isEnabledSoundsChanged();
    void setEnabledSounds(List<String> enabledSounds);
    Boolean getLogsInCrashReportEnabled();
    boolean isLogsInCrashReportEnabledChanged();
    void setLogsInCrashReportEnabled(Boolean logsInCrashReportEnabled);
    Boolean getUserDataRefreshEnabled();
    boolean isUserDataRefreshEnabledChanged();
    void setUserDataRefreshEnabled(Boolean userDataRefreshEnabled);
    Boolean getSubmitFormEnabled();
    boolean isSubmitFormEnabledChanged();
    void setSubmitFormEnabled(Boolean submitFormEnabled);
    Boolean getSafetyVerificationEnabled();
    boolean isSafetyVerificationEnabledChanged();
    void setSafetyVerificationEnabled(Boolean safetyVerificationEnabled);
    /**
     * ChangeCategoryConfig has flags and a mergeFrom of its own, so only its own members are
     * covered by flags, not what this outer flag covers.
     */
    FeatureFlags.ChangeCategoryConfig getChangeCategory();
    boolean isChangeCategoryChanged();
    void setChangeCategory(FeatureFlags.ChangeCategoryConfig changeCategory);
    FeatureFlags.ScheduleConfig getSchedule();
    boolean isScheduleChanged();
    void setSchedule(FeatureFlags.ScheduleConfig schedule);
    FeatureFlags.AppSyncConfig getAppSync();
    boolean isAppSyncChanged();
    void setAppSync(FeatureFlags.AppSyncConfig appSync);
    List<String> getEnabledAssertions();
    boolean isEnabledAssertionsChanged();
    void setEnabledAssertions(List<String> enabledAssertions);
    List<String> getNotificationsSettingsBackport();
    boolean isNotificationsSettingsBackportChanged();
    void setNotificationsSettingsBackport(List<String> notificationsSettingsBackport);
    Boolean getShrinkEnabled();
    boolean isShrinkEnabledChanged();
    void setShrinkEnabled(Boolean shrinkEnabled);
    Boolean getRealSelectAllEnabled();
    boolean isRealSelectAllEnabledChanged();
    void setRealSelectAllEnabled(Boolean realSelectAllEnabled);
    Boolean getRealSelectAllEnabledInTrash();
    boolean isRealSelectAllEnabledInTrashChanged();
    void setRealSelectAllEnabledInTrash(Boolean realSelectAllEnabledInTrash);
    String getMinSupportedSbrowserVersion();
    boolean isMinSupportedSbrowserVersionChanged();
    void setMinSupportedSbrowserVersion(String minSupportedSbrowserVersion);
    Boolean getCloudUploadEnabled();
    boolean isCloudUploadEnabledChanged();
    void setCloudUploadEnabled(Boolean cloudUploadEnabled);
    String getDkimWarning();
    boolean isDkimWarningChanged();
    void setDkimWarning(String dkimWarning);
    String getDefaultDkimMoreUrl();
    boolean isDefaultDkimMoreUrlChanged();
    void setDefaultDkimMoreUrl(String defaultDkimMoreUrl);
    Boolean getSmartReplyEnabled();
    boolean isSmartReplyEnabledChanged();
    void setSmartReplyEnabled(Boolean smartReplyEnabled);
    Boolean getBackendQuoteEnabled();
    boolean isBackendQuoteEnabledChanged();
    void setBackendQuoteEnabled(Boolean backendQuoteEnabled);
    /**
     * The name is spelled this way in the getter, the flag and the setter alike. A rename has to
     * change all three together with every implementation.
     */
    Integer getServerQuotationTrashold();
    boolean isServerQuotationTrasholdChanged();
    void setServerQuotationTrashold(Integer serverQuotationTrashold);
    Integer getDrawerScrollAngle();
    boolean isDrawerScrollAngleChanged();
    void setDrawerScrollAngle(Integer drawerScrollAngle);
    Boolean getFirebasePerformanceEnabled();
    boolean isFirebasePerformanceEnabledChanged();
    void setFirebasePerformanceEnabled(Boolean firebasePerformanceEnabled);
    Boolean getAuthTypePreferenceEnabled();
    boolean isAuthTypePreferenceEnabledChanged();
    void setAuthTypePreferenceEnabled(Boolean authTypePreferenceEnabled);
    Boolean getSanitizeCookieRedirectEnabled();
    boolean isSanitizeCookieRedirectEnabledChanged();
    void setSanitizeCookieRedirectEnabled(Boolean sanitizeCookieRedirectEnabled);
    Boolean getPersonalDataProcessingDenialVisible();
    boolean isPersonalDataProcessingDenialVisibleChanged();
    void setPersonalDataProcessingDenialVisible(Boolean personalDataProcessingDenialVisible);
    /**
     * The AdSlotConfig elements have a boxed Integer slot id, and a single entry can leave it
     * null.
     */
    List<FeatureFlags.AdSlotConfig> getAppWallSections();
    boolean isAppWallSectionsChanged();
    void setAppWallSections(List<FeatureFlags.AdSlotConfig> appWallSections);
    FeatureFlags.LicenseAgreementConfig getLicenseAgreement();
    boolean isLicenseAgreementChanged();
    void setLicenseAgreement(FeatureFlags.LicenseAgreementConfig licenseAgreement);
    /**
     * The interface fixes no unit or range for this value or for the period and size values that
     * follow. A reader has to apply its own bounds and its own default for null.
     */
    Integer getOutDatePeriod();
    boolean isOutDatePeriodChanged();
    void setOutDatePeriod(Integer outDatePeriod);
    Integer getGlideCacheSizeKb();
    boolean isGlideCacheSizeKbChanged();
    void setGlideCacheSizeKb(Integer glideCacheSizeKb);
    /**
     * This is a Long, while the neighbouring period is an Integer. Arithmetic that mixes them is
     * carried out in long.
     */
    Long getSendingOutdatePeriodS();
    boolean isSendingOutdatePeriodSChanged();
    void setSendingOutdatePeriodS(Long sendingOutdatePeriodS);
    /**
     * These are three separate Integer settings. The interface does not require them to be in any
     * order relative to each other, so a reader that relies on an order has to check it.
     */
    Integer getDefaultPoorBandwidth();
    boolean isDefaultPoorBandwidthChanged();
    void setDefaultPoorBandwidth(Integer defaultPoorBandwidth);
    Integer getDefaultModerateBandwidth();
    boolean isDefaultModerateBandwidthChanged();
    void setDefaultModerateBandwidth(Integer defaultModerateBandwidth);
    Integer getDefaultGoodBandwidth();
    boolean isDefaultGoodBandwidthChanged();
    void setDefaultGoodBandwidth(Integer defaultGoodBandwidth);
    /**
     * The type allows null, zero and negative values, so a reader needs a default and a lower
     * bound before using it.
     */
    Integer getLocalPushPollingPeriod();
    boolean isLocalPushPollingPeriodChanged();
    void setLocalPushPollingPeriod(Integer localPushPollingPeriod);
    /**
     * This is a String, not a Boolean, so any meaning given to its values belongs to the reader;
     * an unknown value is not rejected here.
     */
    String getAllowedAdsManagement();
    boolean isAllowedAdsManagementChanged();
    void setAllowedAdsManagement(String allowedAdsManagement);
    List<String> getAdsSubscriptions();
    boolean isAdsSubscriptionsChanged();
    void setAdsSubscriptions(List<String> adsSubscriptions);
    FeatureFlags.AmpSettingsConfig getAmpSettings();
    boolean isAmpSettingsChanged();
    void setAmpSettings(FeatureFlags.AmpSettingsConfig ampSettings);
    Boolean getWebviewMixedSourcesEnabled();
    boolean isWebviewMixedSourcesEnabledChanged();
    void setWebviewMixedSourcesEnabled(Boolean webviewMixedSourcesEnabled);
    Boolean getMoneyTransferEnabled();
    boolean isMoneyTransferEnabledChanged();
    void setMoneyTransferEnabled(Boolean moneyTransferEnabled);
    Boolean getRadarsEnabled();
    boolean isRadarsEnabledChanged();
    void setRadarsEnabled(Boolean radarsEnabled);
    List<String> getAdDomains();
    boolean isAdDomainsChanged();
    void setAdDomains(List<String> adDomains);
    Boolean getShopfullyEnabled();
    boolean isShopfullyEnabledChanged();
    void setShopfullyEnabled(Boolean shopfullyEnabled);
    List<String> getDomainsForVirgilioApi();
    boolean isDomainsForVirgilioApiChanged();
    void setDomainsForVirgilioApi(List<String> domainsForVirgilioApi);
    List<String> getDomainsForLiberoApi();
    boolean isDomainsForLiberoApiChanged();
    void setDomainsForLiberoApi(List<String> domainsForLiberoApi);
    /**
     * The ContentGroupConfig elements each have a name, a GroupInfo and a list of items, and none
     * of these has flags.
     */
    List<FeatureFlags.ContentGroupConfig> getDistributorAnchores();
    boolean isDistributorAnchoresChanged();
    void setDistributorAnchores(List<FeatureFlags.ContentGroupConfig> distributorAnchores);
    FeatureFlags.OauthButtonConfig getOauthButton();
    boolean isOauthButtonChanged();
    void setOauthButton(FeatureFlags.OauthButtonConfig oauthButton);
    /**
     * MetaSource has flags and a mergeFrom for its own values, but the values of its colours map
     * are ColorPairSource, which has no flags.
     */
    FeatureFlags.MetaSource getMetathreads();
    boolean isMetathreadsChanged();
    void setMetathreads(FeatureFlags.MetaSource metathreads);
    /**
     * Three mass-operation blocks follow. They have the same shape but distinct types, so one
     * cannot be passed where another is expected, and a change to the shared shape must be made in
     * all three. Only this first block has a folder list.
     */
    FeatureFlags.MassOperationsConfig getMassOperations();
    boolean isMassOperationsChanged();
    void setMassOperations(FeatureFlags.MassOperationsConfig massOperations);
    FeatureFlags.MassOperationsAnyFolderConfig getMassOperationsAnyFolder();
    boolean isMassOperationsAnyFolderChanged();
    void setMassOperationsAnyFolder(FeatureFlags.MassOperationsAnyFolderConfig massOperationsAnyFolder);
    FeatureFlags.MassOperationsSearchConfig getMassOperationsSearch();
    boolean isMassOperationsSearchChanged();
    void setMassOperationsSearch(FeatureFlags.MassOperationsSearchConfig massOperationsSearch);
    /**
     * These are three separate Boolean settings. The interface links none of them to another, so
     * any dependency between them is left to the reader.
     */
    Boolean getRemoveAfterSpamEnabled();
    boolean isRemoveAfterSpamEnabledChanged();
    void setRemoveAfterSpamEnabled(Boolean removeAfterSpamEnabled);
    Boolean getRemoveAfterSpamGrantedByDefault();
    boolean isRemoveAfterSpamGrantedByDefaultChanged();
    void setRemoveAfterSpamGrantedByDefault(Boolean removeAfterSpamGrantedByDefault);
    Boolean getRemoveAfterSpamNewslettersOnly();
    boolean isRemoveAfterSpamNewslettersOnlyChanged();
    void setRemoveAfterSpamNewslettersOnly(Boolean removeAfterSpamNewslettersOnly);
    FeatureFlags.EditModeTutorialConfig getEditModeTutorial();
    boolean isEditModeTutorialChanged();
    void setEditModeTutorial(FeatureFlags.EditModeTutorialConfig editModeTutorial);
    String getImapRedirect();
    boolean isImapRedirectChanged();
    void setImapRedirect(String imapRedirect);
    Boolean getShowCalendarThumbnailHtml();
    boolean isShowCalendarThumbnailHtmlChanged();
    void setShowCalendarThumbnailHtml(Boolean showCalendarThumbnailHtml);
    Boolean getRequestPhonePermissions();
    boolean isRequestPhonePermissionsChanged();
    void setRequestPhonePermissions(Boolean requestPhonePermissions);
    /**
     * This is a String, so the mode is free text; an unknown value is not rejected here.
     */
    String getThreadViewActionsMode();
    boolean isThreadViewActionsModeChanged();
    void setThreadViewActionsMode(String threadViewActionsMode);
    FeatureFlags.HighlightsConfig getHighlights();
    boolean isHighlightsChanged();
    void setHighlights(FeatureFlags.HighlightsConfig highlights);
    FeatureFlags.BarActionsConfig getBarActions();
    boolean isBarActionsChanged();
    void setBarActions(FeatureFlags.BarActionsConfig barActions);
    FeatureFlags.QuickActionsDto getQuickActionsTutorial();
    boolean isQuickActionsTutorialChanged();
    void setQuickActionsTutorial(FeatureFlags.QuickActionsDto quickActionsTutorial);
    /**
     * A list of strings with no format set by this interface; both null and an empty list are
     * possible.
     */
    List<String> getSendHttpRequestFilters();
    boolean isSendHttpRequestFiltersChanged();
    void setSendHttpRequestFilters(List<String> sendHttpRequestFilters);
    Boolean getNotificationFilterEnabled();
    boolean isNotificationFilterEnabledChanged();
    void setNotificationFilterEnabled(Boolean notificationFilterEnabled);
    /**
     * These size and period Integers are independent of each other, and nothing here keeps them
     * positive.
     */
    Integer getShrinkAttachmentsLimitSizeMb();
    boolean isShrinkAttachmentsLimitSizeMbChanged();
    void setShrinkAttachmentsLimitSizeMb(Integer shrinkAttachmentsLimitSizeMb);
    Integer getPrefetchAttachmentsLimitSizeMb();
    boolean isPrefetchAttachmentsLimitSizeMbChanged();
    void setPrefetchAttachmentsLimitSizeMb(Integer prefetchAttachmentsLimitSizeMb);
    Integer getShrinkSoftModePeriodInDays();
    boolean isShrinkSoftModePeriodInDaysChanged();
    void setShrinkSoftModePeriodInDays(Integer shrinkSoftModePeriodInDays);
    Boolean getMailCloudSectionEnabled();
    boolean isMailCloudSectionEnabledChanged();
    void setMailCloudSectionEnabled(Boolean mailCloudSectionEnabled);
    Integer getCloudSpaceSyncPeriodInSeconds();
    boolean isCloudSpaceSyncPeriodInSecondsChanged();
    void setCloudSpaceSyncPeriodInSeconds(Integer cloudSpaceSyncPeriodInSeconds);
    FeatureFlags.NotificationFilterPromoConfig getNotificationFilterPromo();
    boolean isNotificationFilterPromoChanged();
    void setNotificationFilterPromo(FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo);
    Boolean getLibverifyPushesPassEnabled();
    boolean isLibverifyPushesPassEnabledChanged();
    void setLibverifyPushesPassEnabled(Boolean libverifyPushesPassEnabled);
    FeatureFlags.ImportantLetterReminderConfig getImportantLetterReminder();
    boolean isImportantLetterReminderChanged();
    void setImportantLetterReminder(FeatureFlags.ImportantLetterReminderConfig importantLetterReminder);
    FeatureFlags.MenuItemPromoConfig getMenuItemPromo();
    boolean isMenuItemPromoChanged();
    void setMenuItemPromo(FeatureFlags.MenuItemPromoConfig menuItemPromo);
    /**
     * The PackageCheckSource elements each hold two Strings and have no flags.
     */
    List<FeatureFlags.PackageCheckSource> getInstalledPackages();
    boolean isInstalledPackagesChanged();
    void setInstalledPackages(List<FeatureFlags.PackageCheckSource> installedPackages);
    FeatureFlags.BonusOfflineConfig getBonusOffline();
    boolean isBonusOfflineChanged();
    void setBonusOffline(FeatureFlags.BonusOfflineConfig bonusOffline);
    FeatureFlags.AppUpdateConfig getAppUpdate();
    boolean isAppUpdateChanged();
    void setAppUpdate(FeatureFlags.AppUpdateConfig appUpdate);
    FeatureFlags.WelcomeLoginScreenConfig getWelcomeLoginScreen();
    boolean isWelcomeLoginScreenChanged();
    void setWelcomeLoginScreen(FeatureFlags.WelcomeLoginScreenConfig welcomeLoginScreen);
    /**
     * The merge at FeatureFlags level. As with the top-level mergeFrom, the parameter is the
     * interface type and the method returns nothing.
     */
    void mergeFrom(FeatureFlags src);

    /**
     * An element type with two Strings, no changed flags and no mergeFrom, so this interface
     * offers no way to merge it field by field.
     */
    interface PackageCheckSource {
      String getPackageName();
      void setPackageName(String packageName);
      String getSignature();
      void setSignature(String signature);
    }

    /**
     * ContentGroupConfig nests two more types, Item and GroupInfo, and none of the three has flags
     * or a mergeFrom.
     */
    interface ContentGroupConfig {
      String getName();
      void setName(String name);
      FeatureFlags.ContentGroupConfig.GroupInfo getGroupInfo();
      void setGroupInfo(FeatureFlags.ContentGroupConfig.GroupInfo groupInfo);
      List<FeatureFlags.ContentGroupConfig.Item> getItems();
      void setItems(List<FeatureFlags.ContentGroupConfig.Item> items);

      /**
       * A name and value pair of Strings. Nothing here keeps the names unique within a list, so
       * the same name can appear twice.
       */
      interface Item {
        String getName();
        void setName(String name);
        String getValue();
        void setValue(String value);
      }

      /**
       * Eleven String members, getTime among them, so any numeric use of a value has to parse it,
       * and that parse fails on text that is not a number.
       */
      interface GroupInfo {
        String getBoard();
        void setBoard(String board);
        String getBootloader();
        void setBootloader(String bootloader);
        String getBrand();
        void setBrand(String brand);
        String getDevice();
        void setDevice(String device);
        String getFingerprint();
        void setFingerprint(String fingerprint);
        String getHardware();
        void setHardware(String hardware);
        String getManufacturer();
        void setManufacturer(String manufacturer);
        String getModel();
        void setModel(String model);
        String getProduct();
        void setProduct(String product);
        String getTags();
        void setTags(String tags);
        String getTime();
        void setTime(String time);
      }
    }

    /**
     * Section and format are Strings and the slot id is a boxed Integer, so an entry can lack any
     * of the three.
     */
    interface AdSlotConfig {
      String getSection();
      void setSection(String section);
      String getFormat();
      void setFormat(String format);
      Integer getSlotId();
      void setSlotId(Integer slotId);
    }

    /**
     * A pattern String, an intent action String and a String-to-String params map; this interface
     * does not state how the pattern is matched.
     */
    interface DeepLinkSource {
      String getPattern();
      void setPattern(String pattern);
      String getIntentAction();
      void setIntentAction(String intentAction);
      Map<String, String> getParamsMapping();
      void setParamsMapping(Map<String, String> paramsMapping);
    }

    /**
     * Holds a URL, an attributes map, a name and a list of LinkConditionSource, and none of these
     * levels has flags.
     */
    interface ReplacementRuleSource {
      String getUrl();
      void setUrl(String url);
      Map<String, String> getAttributesMapping();
      void setAttributesMapping(Map<String, String> attributesMapping);
      List<FeatureFlags.ReplacementRuleSource.LinkConditionSource> getLinksReplacementCondition();
      void setLinksReplacementCondition(List<FeatureFlags.ReplacementRuleSource.LinkConditionSource> linksReplacementCondition);
      String getName();
      void setName(String name);

      /**
       * Attribute, value and type are all free Strings; this interface fixes no set of allowed
       * types.
       */
      interface LinkConditionSource {
        String getAttribute();
        void setAttribute(String attribute);
        String getValue();
        void setValue(String value);
        String getType();
        void setType(String type);
      }
    }

    /**
     * An element of the stickers setting, holding a thumbnail URL, a name and a list of EmojiDto.
     * Each EmojiDto holds a single image URL.
     */
    interface EmojiconDto {
      String getThumbnailUrl();
      void setThumbnailUrl(String thumbnailUrl);
      String getName();
      void setName(String name);
      List<FeatureFlags.EmojiconDto.EmojiDto> getStickers();
      void setStickers(List<FeatureFlags.EmojiconDto.EmojiDto> stickers);

      interface EmojiDto {
        String getImageUrl();
        void setImageUrl(String imageUrl);
      }
    }

    /**
     * A type String plus three String lists. Each list can be null independently of the others.
     */
    interface PushTypeConfig {
      String getType();
      void setType(String type);
      List<String> getCategories();
      void setCategories(List<String> categories);
      List<String> getButtons();
      void setButtons(List<String> buttons);
      List<String> getButtonsForWear();
      void setButtonsForWear(List<String> buttonsForWear);
    }

    /**
     * A category String with a list of boxed Integer ids; the list type allows a null id inside
     * it.
     */
    interface TransactionCategoryConfig {
      String getCategory();
      void setCategory(String category);
      List<Integer> getIds();
      void setIds(List<Integer> ids);
    }

    /**
     * From here on, the nested objects have their own changed flags and a mergeFrom, unlike the
     * element types above.
     */
    interface WelcomeLoginScreenConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Boolean getEnabledWithCheckWasLogin();
      boolean isEnabledWithCheckWasLoginChanged();
      void setEnabledWithCheckWasLogin(Boolean enabledWithCheckWasLogin);
      String getIconType();
      boolean isIconTypeChanged();
      void setIconType(String iconType);
      void mergeFrom(FeatureFlags.WelcomeLoginScreenConfig src);
    }

    /**
     * Holds an enabled flag and a list of AppUpdateItemConfig rules. The list has a flag, but the
     * rules in it do not.
     */
    interface AppUpdateConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      List<FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> getRules();
      boolean isRulesChanged();
      void setRules(List<FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> rules);
      void mergeFrom(FeatureFlags.AppUpdateConfig src);

      /**
       * The minimum and maximum versions are separate boxed Integers. Nothing here stops the
       * minimum from being above the maximum, and either one can be null.
       */
      interface AppUpdateItemConfig {
        String getName();
        void setName(String name);
        String getRuleType();
        void setRuleType(String ruleType);
        String getFlowType();
        void setFlowType(String flowType);
        Integer getMinVersion();
        void setMinVersion(Integer minVersion);
        Integer getMaxVersion();
        void setMaxVersion(Integer maxVersion);
        Integer getShowCount();
        void setShowCount(Integer showCount);
        Integer getInterval();
        void setInterval(Integer interval);
      }
    }

    /**
     * Four Booleans, an Integer and two Strings, each with its own flag; a null Boolean has to be
     * told apart from false by the reader.
     */
    interface BonusOfflineConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Boolean getPromoInToolbarEnabled();
      boolean isPromoInToolbarEnabledChanged();
      void setPromoInToolbarEnabled(Boolean promoInToolbarEnabled);
      Boolean getPromoButtonNewEnabled();
      boolean isPromoButtonNewEnabledChanged();
      void setPromoButtonNewEnabled(Boolean promoButtonNewEnabled);
      Boolean getPromoStarInSidebarEnabled();
      boolean isPromoStarInSidebarEnabledChanged();
      void setPromoStarInSidebarEnabled(Boolean promoStarInSidebarEnabled);
      Integer getSyncPeriodInDays();
      boolean isSyncPeriodInDaysChanged();
      void setSyncPeriodInDays(Integer syncPeriodInDays);
      String getTermsOfAgreementUrl();
      boolean isTermsOfAgreementUrlChanged();
      void setTermsOfAgreementUrl(String termsOfAgreementUrl);
      String getFeedbackUrl();
      boolean isFeedbackUrlChanged();
      void setFeedbackUrl(String feedbackUrl);
      void mergeFrom(FeatureFlags.BonusOfflineConfig src);
    }

    /**
     * Two String values, each with its own flag and no format fixed here.
     */
    interface MenuItemPromoConfig {
      String getItemId();
      boolean isItemIdChanged();
      void setItemId(String itemId);
      String getLevel();
      boolean isLevelChanged();
      void setLevel(String level);
      void mergeFrom(FeatureFlags.MenuItemPromoConfig src);
    }

    /**
     * Several Integers, each with a flag. None of them is range-checked, so values that contradict
     * each other are accepted.
     */
    interface ImportantLetterReminderConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Integer getMorning();
      boolean isMorningChanged();
      void setMorning(Integer morning);
      Integer getAfternoon();
      boolean isAfternoonChanged();
      void setAfternoon(Integer afternoon);
      Integer getEvening();
      boolean isEveningChanged();
      void setEvening(Integer evening);
      Integer getDiffInMinutes();
      boolean isDiffInMinutesChanged();
      void setDiffInMinutes(Integer diffInMinutes);
      Integer getMinTimeInMinutes();
      boolean isMinTimeInMinutesChanged();
      void setMinTimeInMinutes(Integer minTimeInMinutes);
      Integer getDefaultCustomOffset();
      boolean isDefaultCustomOffsetChanged();
      void setDefaultCustomOffset(Integer defaultCustomOffset);
      void mergeFrom(FeatureFlags.ImportantLetterReminderConfig src);
    }

    /**
     * An enabled flag plus two Integers. Null and zero are different values, and the reader
     * decides what each one means.
     */
    interface NotificationFilterPromoConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Integer getMaxImpressions();
      boolean isMaxImpressionsChanged();
      void setMaxImpressions(Integer maxImpressions);
      Integer getPeriodInDays();
      boolean isPeriodInDaysChanged();
      void setPeriodInDays(Integer periodInDays);
      void mergeFrom(FeatureFlags.NotificationFilterPromoConfig src);
    }

    /**
     * An enabled flag, an Integer start counter and a String design name, each with its own flag.
     */
    interface QuickActionsDto {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Integer getStartCounter();
      boolean isStartCounterChanged();
      void setStartCounter(Integer startCounter);
      String getTutorialDesignName();
      boolean isTutorialDesignNameChanged();
      void setTutorialDesignName(String tutorialDesignName);
      void mergeFrom(FeatureFlags.QuickActionsDto src);
    }

    /**
     * Holds one nested MessagesInThreadConfig, which has its own flags and mergeFrom.
     */
    interface BarActionsConfig {
      FeatureFlags.BarActionsConfig.MessagesInThreadConfig getMessagesInThread();
      boolean isMessagesInThreadChanged();
      void setMessagesInThread(FeatureFlags.BarActionsConfig.MessagesInThreadConfig messagesInThread);
      void mergeFrom(FeatureFlags.BarActionsConfig src);

      /**
       * Three String lists. The interface does not stop one entry from appearing in more than one
       * of the lists.
       */
      interface MessagesInThreadConfig {
        List<String> getAlwaysShown();
        boolean isAlwaysShownChanged();
        void setAlwaysShown(List<String> alwaysShown);
        List<String> getIfRoom();
        boolean isIfRoomChanged();
        void setIfRoom(List<String> ifRoom);
        List<String> getAlwaysHidden();
        boolean isAlwaysHiddenChanged();
        void setAlwaysHidden(List<String> alwaysHidden);
        void mergeFrom(FeatureFlags.BarActionsConfig.MessagesInThreadConfig src);
      }
    }

    /**
     * Two Strings and three Booleans, each with its own flag.
     */
    interface HighlightsConfig {
      String getFeatureName();
      boolean isFeatureNameChanged();
      void setFeatureName(String featureName);
      Boolean getHighlightSettingsButton();
      boolean isHighlightSettingsButtonChanged();
      void setHighlightSettingsButton(Boolean highlightSettingsButton);
      Boolean getHighlightToolbarCounter();
      boolean isHighlightToolbarCounterChanged();
      void setHighlightToolbarCounter(Boolean highlightToolbarCounter);
      String getHighlightSettingsItem();
      boolean isHighlightSettingsItemChanged();
      void setHighlightSettingsItem(String highlightSettingsItem);
      Boolean getGoStraightToHighlightedItem();
      boolean isGoStraightToHighlightedItemChanged();
      void setGoStraightToHighlightedItem(Boolean goStraightToHighlightedItem);
      void mergeFrom(FeatureFlags.HighlightsConfig src);
    }

    /**
     * Besides its own values, it nests a slide config and a list config, each with its own flags
     * and mergeFrom. Merging the outer object covers only what its own mergeFrom handles.
     */
    interface EditModeTutorialConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Integer getMinLaunchesBeforeFirstShowing();
      boolean isMinLaunchesBeforeFirstShowingChanged();
      void setMinLaunchesBeforeFirstShowing(Integer minLaunchesBeforeFirstShowing);
      Integer getMinLaunchesBeforeSecondShowing();
      boolean isMinLaunchesBeforeSecondShowingChanged();
      void setMinLaunchesBeforeSecondShowing(Integer minLaunchesBeforeSecondShowing);
      Integer getMinLaunchesWithoutUserInteractionBeforeFirstShowing();
      boolean isMinLaunchesWithoutUserInteractionBeforeFirstShowingChanged();
      void setMinLaunchesWithoutUserInteractionBeforeFirstShowing(Integer minLaunchesWithoutUserInteractionBeforeFirstShowing);
      Integer getMinLaunchesWithoutUserInteractionBeforeSecondShowing();
      boolean isMinLaunchesWithoutUserInteractionBeforeSecondShowingChanged();
      void setMinLaunchesWithoutUserInteractionBeforeSecondShowing(Integer minLaunchesWithoutUserInteractionBeforeSecondShowing);
      String getEditModeTutorialType();
      boolean isEditModeTutorialTypeChanged();
      void setEditModeTutorialType(String editModeTutorialType);
      FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig getEditModeTutorialSlide();
      boolean isEditModeTutorialSlideChanged();
      void setEditModeTutorialSlide(FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig editModeTutorialSlide);
      FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig getEditModeTutorialList();
      boolean isEditModeTutorialListChanged();
      void setEditModeTutorialList(FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig editModeTutorialList);
      void mergeFrom(FeatureFlags.EditModeTutorialConfig src);

      /**
       * A single String with a flag; the allowed values are not fixed here.
       */
      interface EditModeTutorialListConfig {
        String getAnimationType();
        boolean isAnimationTypeChanged();
        void setAnimationType(String animationType);
        void mergeFrom(FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig src);
      }

      /**
       * Three Booleans, each with a flag; a null in any of them is left for the reader to default.
       */
      interface EditModeTutorialSlideConfig {
        Boolean getAddPulsarOnEditModeTutorialSlide();
        boolean isAddPulsarOnEditModeTutorialSlideChanged();
        void setAddPulsarOnEditModeTutorialSlide(Boolean addPulsarOnEditModeTutorialSlide);
        Boolean getAddCloseOnEditModeTutorialSlide();
        boolean isAddCloseOnEditModeTutorialSlideChanged();
        void setAddCloseOnEditModeTutorialSlide(Boolean addCloseOnEditModeTutorialSlide);
        Boolean getCloseOnClickEverywhereInEditModeTutorialSlide();
        boolean isCloseOnClickEverywhereInEditModeTutorialSlideChanged();
        void setCloseOnClickEverywhereInEditModeTutorialSlide(Boolean closeOnClickEverywhereInEditModeTutorialSlide);
        void mergeFrom(FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig src);
      }
    }

    /**
     * Same shape as the any-folder and plain mass-operation blocks, but with its own nested
     * actions and colours types.
     */
    interface MassOperationsSearchConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig getActions();
      boolean isActionsChanged();
      void setActions(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig actions);
      FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig getColors();
      boolean isColorsChanged();
      void setColors(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig colors);
      void mergeFrom(FeatureFlags.MassOperationsSearchConfig src);

      /**
       * Four colour values kept as Strings; nothing in this interface parses or checks them.
       */
      interface MassOperationsSearchColorsConfig {
        String getPlateTextInactive();
        boolean isPlateTextInactiveChanged();
        void setPlateTextInactive(String plateTextInactive);
        String getPlateTextActive();
        boolean isPlateTextActiveChanged();
        void setPlateTextActive(String plateTextActive);
        String getPlateBg();
        boolean isPlateBgChanged();
        void setPlateBg(String plateBg);
        String getPlateIcon();
        boolean isPlateIconChanged();
        void setPlateIcon(String plateIcon);
        void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig src);
      }

      /**
       * Holds two nested configs, one for each unread state. Their types differ even though their
       * members are the same.
       */
      interface MassOperationsSearchActionsConfig {
        FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig getHasUnreadMail();
        boolean isHasUnreadMailChanged();
        void setHasUnreadMail(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig hasUnreadMail);
        FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig getNoUnreadMail();
        boolean isNoUnreadMailChanged();
        void setNoUnreadMail(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig noUnreadMail);
        void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig src);

        /**
         * A main String and an overflow list, each with a flag.
         */
        interface MassOperationsSearchNoUnreadConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig src);
        }

        interface MassOperationsSearchUnreadConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig src);
        }
      }
    }

    /**
     * The any-folder variant of the mass-operation shape; unlike the plain variant, it has no
     * folder list.
     */
    interface MassOperationsAnyFolderConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig getActions();
      boolean isActionsChanged();
      void setActions(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig actions);
      FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig getColors();
      boolean isColorsChanged();
      void setColors(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig colors);
      void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig src);

      /**
       * The colour values are Strings, the same as in the search variant but as a separate type.
       */
      interface MassOperationsAnyFolderColorsConfig {
        String getPlateTextInactive();
        boolean isPlateTextInactiveChanged();
        void setPlateTextInactive(String plateTextInactive);
        String getPlateTextActive();
        boolean isPlateTextActiveChanged();
        void setPlateTextActive(String plateTextActive);
        String getPlateBg();
        boolean isPlateBgChanged();
        void setPlateBg(String plateBg);
        String getPlateIcon();
        boolean isPlateIconChanged();
        void setPlateIcon(String plateIcon);
        void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig src);
      }

      /**
       * One nested config for each unread state, each a distinct type with matching members.
       */
      interface MassOperationsAnyFolderActionsConfig {
        FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig getHasUnreadMail();
        boolean isHasUnreadMailChanged();
        void setHasUnreadMail(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig hasUnreadMail);
        FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig getNoUnreadMail();
        boolean isNoUnreadMailChanged();
        void setNoUnreadMail(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig noUnreadMail);
        void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig src);

        interface MassOperationsAnyFolderNoUnreadConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig src);
        }

        interface MassOperationsAnyFolderUnreadConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig src);
        }
      }
    }

    /**
     * The only mass-operation block that has a folder list.
     */
    interface MassOperationsConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      /**
       * The folder ids are boxed Longs, and the list type allows null entries.
       */
      List<Long> getFolders();
      boolean isFoldersChanged();
      void setFolders(List<Long> folders);
      FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig getActions();
      boolean isActionsChanged();
      void setActions(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig actions);
      FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig getColors();
      boolean isColorsChanged();
      void setColors(FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig colors);
      void mergeFrom(FeatureFlags.MassOperationsConfig src);

      /**
       * Four colour Strings, each with a flag; this type cannot be used in place of the other two
       * colour types.
       */
      interface MassOperationsColorsConfig {
        String getPlateTextInactive();
        boolean isPlateTextInactiveChanged();
        void setPlateTextInactive(String plateTextInactive);
        String getPlateTextActive();
        boolean isPlateTextActiveChanged();
        void setPlateTextActive(String plateTextActive);
        String getPlateBg();
        boolean isPlateBgChanged();
        void setPlateBg(String plateBg);
        String getPlateIcon();
        boolean isPlateIconChanged();
        void setPlateIcon(String plateIcon);
        void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig src);
      }

      /**
       * Two nested configs for the two unread states, each with its own mergeFrom.
       */
      interface MassOperationsActionsConfig {
        FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig getHasUnreadMail();
        boolean isHasUnreadMailChanged();
        void setHasUnreadMail(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig hasUnreadMail);
        FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig getNoUnreadMail();
        boolean isNoUnreadMailChanged();
        void setNoUnreadMail(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig noUnreadMail);
        void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig src);

        interface MassOperationsNoUnreadMailConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig src);
        }

        interface MassOperationsUnreadMailConfig {
          String getMain();
          boolean isMainChanged();
          void setMain(String main);
          List<String> getOverflow();
          boolean isOverflowChanged();
          void setOverflow(List<String> overflow);
          void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig src);
        }
      }
    }

    /**
     * Mixes Booleans, a folder list, a nested status object and a colours map, each with its own
     * flag.
     */
    interface MetaSource {
      Boolean getShowSubject();
      boolean isShowSubjectChanged();
      void setShowSubject(Boolean showSubject);
      List<Long> getFolders();
      boolean isFoldersChanged();
      void setFolders(List<Long> folders);
      FeatureFlags.MetaSource.MetaThreadSource getStatus();
      boolean isStatusChanged();
      void setStatus(FeatureFlags.MetaSource.MetaThreadSource status);
      /**
       * A map from String keys to ColorPairSource values. get returns null for a missing key.
       */
      Map<String, FeatureFlags.MetaSource.ColorPairSource> getColors();
      boolean isColorsChanged();
      void setColors(Map<String, FeatureFlags.MetaSource.ColorPairSource> colors);
      Boolean getShowNewCounter();
      boolean isShowNewCounterChanged();
      void setShowNewCounter(Boolean showNewCounter);
      Boolean getBoldDomainsEnabled();
      boolean isBoldDomainsEnabledChanged();
      void setBoldDomainsEnabled(Boolean boldDomainsEnabled);
      Boolean getUndoEnabled();
      boolean isUndoEnabledChanged();
      void setUndoEnabled(Boolean undoEnabled);
      void mergeFrom(FeatureFlags.MetaSource src);

      /**
       * Foreground and background Strings used as values of the colours map; they have no flags.
       */
      interface ColorPairSource {
        String getFg();
        void setFg(String fg);
        String getBg();
        void setBg(String bg);
      }

      /**
       * Four String values, each with a flag; this interface fixes no allowed values for them.
       */
      interface MetaThreadSource {
        String getForceEnabled();
        boolean isForceEnabledChanged();
        void setForceEnabled(String forceEnabled);
        String getForceDisabled();
        boolean isForceDisabledChanged();
        void setForceDisabled(String forceDisabled);
        String getUseUiFlag();
        boolean isUseUiFlagChanged();
        void setUseUiFlag(String useUiFlag);
        String getDefaultPolicy();
        boolean isDefaultPolicyChanged();
        void setDefaultPolicy(String defaultPolicy);
        void mergeFrom(FeatureFlags.MetaSource.MetaThreadSource src);
      }
    }

    /**
     * Two Booleans, each with a flag and a mergeFrom.
     */
    interface OauthButtonConfig {
      Boolean getShowEmail();
      boolean isShowEmailChanged();
      void setShowEmail(Boolean showEmail);
      Boolean getShowUserInfoMultipleAccounts();
      boolean isShowUserInfoMultipleAccountsChanged();
      void setShowUserInfoMultipleAccounts(Boolean showUserInfoMultipleAccounts);
      void mergeFrom(FeatureFlags.OauthButtonConfig src);
    }

    /**
     * A Boolean, several Strings and an Integer timeout, all with flags. No unit is given here for
     * the timeout.
     */
    interface AmpSettingsConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      String getIframeSrc();
      boolean isIframeSrcChanged();
      void setIframeSrc(String iframeSrc);
      String getCdnHost();
      boolean isCdnHostChanged();
      void setCdnHost(String cdnHost);
      String getProxyHost();
      boolean isProxyHostChanged();
      void setProxyHost(String proxyHost);
      Boolean getDebug();
      boolean isDebugChanged();
      void setDebug(Boolean debug);
      Integer getTimeout();
      boolean isTimeoutChanged();
      void setTimeout(Integer timeout);
      String getViewerLogTag();
      boolean isViewerLogTagChanged();
      void setViewerLogTag(String viewerLogTag);
      void mergeFrom(FeatureFlags.AmpSettingsConfig src);
    }

    /**
     * All four values are Strings, including the agreement date, which has to be parsed before it
     * can be compared with anything.
     */
    interface LicenseAgreementConfig {
      String getAgreementDate();
      boolean isAgreementDateChanged();
      void setAgreementDate(String agreementDate);
      String getPrivacyPolicyUrl();
      boolean isPrivacyPolicyUrlChanged();
      void setPrivacyPolicyUrl(String privacyPolicyUrl);
      String getTermsOfUseUrl();
      boolean isTermsOfUseUrlChanged();
      void setTermsOfUseUrl(String termsOfUseUrl);
      String getChangesHighLevelSummaryUrl();
      boolean isChangesHighLevelSummaryUrlChanged();
      void setChangesHighLevelSummaryUrl(String changesHighLevelSummaryUrl);
      void mergeFrom(FeatureFlags.LicenseAgreementConfig src);
    }

    /**
     * Four Integers, each with a flag; the interface fixes no ranges for them.
     */
    interface AppSyncConfig {
      Integer getMetaThreadOption();
      boolean isMetaThreadOptionChanged();
      void setMetaThreadOption(Integer metaThreadOption);
      Integer getMailCheck();
      boolean isMailCheckChanged();
      void setMailCheck(Integer mailCheck);
      Integer getHelpers();
      boolean isHelpersChanged();
      void setHelpers(Integer helpers);
      Integer getFilters();
      boolean isFiltersChanged();
      void setFilters(Integer filters);
      void mergeFrom(FeatureFlags.AppSyncConfig src);
    }

    /**
     * A Boolean, a String and an Integer delay, each with a flag.
     */
    interface ScheduleConfig {
      Boolean getScheduleSend();
      boolean isScheduleSendChanged();
      void setScheduleSend(Boolean scheduleSend);
      String getDefaultTab();
      boolean isDefaultTabChanged();
      void setDefaultTab(String defaultTab);
      Integer getDelay();
      boolean isDelayChanged();
      void setDelay(Integer delay);
      void mergeFrom(FeatureFlags.ScheduleConfig src);
    }

    /**
     * Three String lists and one Boolean, each with a flag.
     */
    interface ChangeCategoryConfig {
      List<String> getAllowChangeExistingCategoryIn();
      boolean isAllowChangeExistingCategoryInChanged();
      void setAllowChangeExistingCategoryIn(List<String> allowChangeExistingCategoryIn);
      List<String> getAllowAssignCategoryIn();
      boolean isAllowAssignCategoryInChanged();
      void setAllowAssignCategoryIn(List<String> allowAssignCategoryIn);
      Boolean getAllowFilterCreation();
      boolean isAllowFilterCreationChanged();
      void setAllowFilterCreation(Boolean allowFilterCreation);
      List<String> getTransactionCategoriesOrder();
      boolean isTransactionCategoriesOrderChanged();
      void setTransactionCategoriesOrder(List<String> transactionCategoriesOrder);
      void mergeFrom(FeatureFlags.ChangeCategoryConfig src);
    }

    /**
     * The drawable and string entries are element types with no flags; only the two lists and the
     * Boolean have flags.
     */
    interface ResourcesConfig {
      Boolean getOverridden();
      boolean isOverriddenChanged();
      void setOverridden(Boolean overridden);
      List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig> getDrawable();
      boolean isDrawableChanged();
      void setDrawable(List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig> drawable);
      List<FeatureFlags.ResourcesConfig.StringResEntryConfig> getStrings();
      boolean isStringsChanged();
      void setStrings(List<FeatureFlags.ResourcesConfig.StringResEntryConfig> strings);
      void mergeFrom(FeatureFlags.ResourcesConfig src);

      /**
       * A qualifiers list, three Strings and a String-to-String map of strings, none with flags.
       */
      interface StringResEntryConfig {
        List<String> getQualifiers();
        void setQualifiers(List<String> qualifiers);
        String getDescription();
        void setDescription(String description);
        String getPlurals();
        void setPlurals(String plurals);
        String getSource();
        void setSource(String source);
        Map<String, String> getStrings();
        void setStrings(Map<String, String> strings);
      }

      /**
       * A qualifier with a list of items, each item holding a name and a URL.
       */
      interface DrawableResEntryConfig {
        List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig> getItems();
        void setItems(List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig> items);
        String getQualifier();
        void setQualifier(String qualifier);

        interface DrawableItemConfig {
          String getName();
          void setName(String name);
          String getUrl();
          void setUrl(String url);
        }
      }
    }

    /**
     * Rules exist at two levels: common rules on the promo block and rules on each plate. The two
     * families have separate visitor interfaces and member types with the same names.
     */
    interface PlatesDto {

      /**
       * One of the kinds of PlateItem; accept calls the visitor method of its kind.
       */
      interface CommonRuleDto {
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);

        /**
         * There is one visit overload per rule kind. Adding a kind means adding an overload here,
         * and every Visitor implementation then has to provide it.
         */
        interface Visitor<T> {
          T visit(FeatureFlags.PlatesDto.FrequencyRuleDto item);
          T visit(FeatureFlags.PlatesDto.ConditionsRuleDto item);
          T visit(FeatureFlags.PlatesDto.SequenceRuleDto item);
          T visit(FeatureFlags.PlatesDto.DateRangeRuleDto item);
          T visit(FeatureFlags.PlatesDto.CounterRuleDto item);
        }
      }
      /**
       * Rule kinds are told apart through accept and the Visitor, since no type field exists on
       * CommonRuleDto.
       */
      List<FeatureFlags.PlatesDto.CommonRuleDto> getCommonRules();
      boolean isCommonRulesChanged();
      void setCommonRules(List<FeatureFlags.PlatesDto.CommonRuleDto> commonRules);
      /**
       * The plates list holds PlateDto elements, each with its own rule list of a different rule
       * type.
       */
      List<FeatureFlags.PlatesDto.PlateDto> getPlates();
      boolean isPlatesChanged();
      void setPlates(List<FeatureFlags.PlatesDto.PlateDto> plates);
      void mergeFrom(FeatureFlags.PlatesDto src);

      /**
       * Each rule kind declares accept again with the same signature as CommonRuleDto. The
       * redeclaration adds no new method.
       */
      interface FrequencyRuleDto extends FeatureFlags.PlatesDto.CommonRuleDto {
        Integer getMaxAppearCount();
        void setMaxAppearCount(Integer maxAppearCount);
        Integer getMinTimeDistance();
        void setMinTimeDistance(Integer minTimeDistance);
        Integer getCheckAppearCountInterval();
        void setCheckAppearCountInterval(Integer checkAppearCountInterval);
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);
      }

      /**
       * A rule that holds a list of conditions, each made of name, operator and value Strings.
       */
      interface ConditionsRuleDto extends FeatureFlags.PlatesDto.CommonRuleDto {
        List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> getConditions();
        void setConditions(List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> conditions);
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);

        /**
         * All three members are Strings, so the operator is free text as far as this interface
         * goes.
         */
        interface ConditionDto {
          String getName();
          void setName(String name);
          String getOperator();
          void setOperator(String operator);
          String getValue();
          void setValue(String value);
        }
      }

      /**
       * The days list and the from and to values are boxed Integers, unlike the String from and to
       * of DateRangeRuleDto.
       */
      interface SequenceRuleDto extends FeatureFlags.PlatesDto.CommonRuleDto {
        List<Integer> getDays();
        void setDays(List<Integer> days);
        Integer getFrom();
        void setFrom(Integer from);
        Integer getTo();
        void setTo(Integer to);
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);
      }

      /**
       * From and to are Strings, so their format is up to whoever reads them.
       */
      interface DateRangeRuleDto extends FeatureFlags.PlatesDto.CommonRuleDto {
        String getFrom();
        void setFrom(String from);
        String getTo();
        void setTo(String to);
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);
      }

      /**
       * Action and period are Strings, and min and max are boxed Integers. Nothing here stops min
       * from being above max.
       */
      interface CounterRuleDto extends FeatureFlags.PlatesDto.CommonRuleDto {
        String getAction();
        void setAction(String action);
        String getPeriod();
        void setPeriod(String period);
        Integer getMin();
        void setMin(Integer min);
        Integer getMax();
        void setMax(Integer max);
        <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor);
      }

      /**
       * A plate holds an id, texts, buttons, statistics and its own RuleDto list, and none of
       * these has flags.
       */
      interface PlateDto {

        /**
         * One of the kinds of Block; accept calls the visitor method of its kind.
         */
        interface RuleDto {
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);

          /**
           * Same shape as the common-rule Visitor, but with EventsRuleDto in place of
           * ConditionsRuleDto. The two visitors are separate types and cannot stand in for each
           * other.
           */
          interface Visitor<T> {
            T visit(FeatureFlags.PlatesDto.PlateDto.FrequencyRuleDto item);
            T visit(FeatureFlags.PlatesDto.PlateDto.EventsRuleDto item);
            T visit(FeatureFlags.PlatesDto.PlateDto.SequenceRuleDto item);
            T visit(FeatureFlags.PlatesDto.PlateDto.DateRangeRuleDto item);
            T visit(FeatureFlags.PlatesDto.PlateDto.CounterRuleDto item);
          }
        }
        /**
         * The id is a String, and this interface does not keep ids unique across plates.
         */
        String getId();
        void setId(String id);
        String getTitle();
        void setTitle(String title);
        /**
         * Plate rules have the type PlateDto.RuleDto, which differs from the common rules even
         * where the member names are the same.
         */
        List<FeatureFlags.PlatesDto.PlateDto.RuleDto> getRules();
        void setRules(List<FeatureFlags.PlatesDto.PlateDto.RuleDto> rules);
        Boolean getVisibleCloseButton();
        void setVisibleCloseButton(Boolean visibleCloseButton);
        List<String> getLines();
        void setLines(List<String> lines);
        String getDescription();
        void setDescription(String description);
        Boolean getAppendGet();
        void setAppendGet(Boolean appendGet);
        String getLocation();
        void setLocation(String location);
        List<FeatureFlags.PlatesDto.PlateDto.TextDto> getTexts();
        void setTexts(List<FeatureFlags.PlatesDto.PlateDto.TextDto> texts);
        List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> getButtons();
        void setButtons(List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> buttons);
        String getType();
        void setType(String type);
        String getImageUrl();
        void setImageUrl(String imageUrl);
        String getTitleOverride();
        void setTitleOverride(String titleOverride);
        String getSubtitleOverride();
        void setSubtitleOverride(String subtitleOverride);
        String getCaption();
        void setCaption(String caption);
        List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> getStatistics();
        void setStatistics(List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> statistics);

        /**
         * Same members as the common FrequencyRuleDto, but a distinct nested type, so a reference
         * has to be qualified to say which one is meant.
         */
        interface FrequencyRuleDto extends FeatureFlags.PlatesDto.PlateDto.RuleDto {
          Integer getMaxAppearCount();
          void setMaxAppearCount(Integer maxAppearCount);
          Integer getMinTimeDistance();
          void setMinTimeDistance(Integer minTimeDistance);
          Integer getCheckAppearCountInterval();
          void setCheckAppearCountInterval(Integer checkAppearCountInterval);
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);
        }

        /**
         * Plays the role that ConditionsRuleDto has among the common rules, with its own nested
         * ConditionDto type.
         */
        interface EventsRuleDto extends FeatureFlags.PlatesDto.PlateDto.RuleDto {
          List<FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto> getConditions();
          void setConditions(List<FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto> conditions);
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);

          interface ConditionDto {
            String getName();
            void setName(String name);
            String getOperator();
            void setOperator(String operator);
            String getValue();
            void setValue(String value);
          }
        }

        /**
         * Integer days and bounds, the same as the common SequenceRuleDto but a separate type.
         */
        interface SequenceRuleDto extends FeatureFlags.PlatesDto.PlateDto.RuleDto {
          List<Integer> getDays();
          void setDays(List<Integer> days);
          Integer getFrom();
          void setFrom(Integer from);
          Integer getTo();
          void setTo(Integer to);
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);
        }

        /**
         * String bounds, the same as the common DateRangeRuleDto but a separate type.
         */
        interface DateRangeRuleDto extends FeatureFlags.PlatesDto.PlateDto.RuleDto {
          String getFrom();
          void setFrom(String from);
          String getTo();
          void setTo(String to);
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);
        }

        /**
         * Boxed min and max with no ordering kept between them, the same as the common
         * CounterRuleDto.
         */
        interface CounterRuleDto extends FeatureFlags.PlatesDto.PlateDto.RuleDto {
          String getAction();
          void setAction(String action);
          String getPeriod();
          void setPeriod(String period);
          Integer getMin();
          void setMin(Integer min);
          Integer getMax();
          void setMax(Integer max);
          <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor);
        }

        /**
         * An action type String and a URL String.
         */
        interface StatisticDto {
          String getActionType();
          void setActionType(String actionType);
          String getUrl();
          void setUrl(String url);
        }

        /**
         * The colours and the title are Strings, and the button also holds a PayloadDto.
         */
        interface ButtonDto {
          String getActionType();
          void setActionType(String actionType);
          FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto getPayload();
          void setPayload(FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto payload);
          String getStrokeColor();
          void setStrokeColor(String strokeColor);
          String getFillColor();
          void setFillColor(String fillColor);
          String getTextColor();
          void setTextColor(String textColor);
          String getTitle();
          void setTitle(String title);

          /**
           * Action, URL and an IntentDto; the types allow any of them to be null.
           */
          interface PayloadDto {
            String getAction();
            void setAction(String action);
            String getUrl();
            void setUrl(String url);
            FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto getIntent();
            void setIntent(FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto intent);

            /**
             * The extras are a list of String-to-String maps, so only string values can be
             * expressed.
             */
            interface IntentDto {
              String getAction();
              void setAction(String action);
              String getUri();
              void setUri(String uri);
              String getCategory();
              void setCategory(String category);
              String getType();
              void setType(String type);
              String getComponentClassName();
              void setComponentClassName(String componentClassName);
              String getComponentPackage();
              void setComponentPackage(String componentPackage);
              List<Map<String, String>> getExtras();
              void setExtras(List<Map<String, String>> extras);
            }
          }
        }

        /**
         * Alignment and size are boxed Integers, while type, text and colour are Strings.
         */
        interface TextDto {
          String getText();
          void setText(String text);
          String getTextColor();
          void setTextColor(String textColor);
          Integer getAlignment();
          void setAlignment(Integer alignment);
          Integer getSize();
          void setSize(Integer size);
          String getType();
          void setType(String type);
        }
      }
    }

    /**
     * Nests two-step, smartlock and account manager configs, each with a flag. The two suppress
     * settings are Strings, not Booleans.
     */
    interface AuthFlowConfig {
      FeatureFlags.AuthFlowConfig.TwoStepAuthConfig getTwoStepAuth();
      boolean isTwoStepAuthChanged();
      void setTwoStepAuth(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig twoStepAuth);
      Boolean getEmailServicesLocaleIndependentEnabled();
      boolean isEmailServicesLocaleIndependentEnabledChanged();
      void setEmailServicesLocaleIndependentEnabled(Boolean emailServicesLocaleIndependentEnabled);
      Boolean getCodeAuthEnabled();
      boolean isCodeAuthEnabledChanged();
      void setCodeAuthEnabled(Boolean codeAuthEnabled);
      String getCodeAuthUrl();
      boolean isCodeAuthUrlChanged();
      void setCodeAuthUrl(String codeAuthUrl);
      Boolean getOauthEnabled();
      boolean isOauthEnabledChanged();
      void setOauthEnabled(Boolean oauthEnabled);
      String getNewLoginsSuppressOauth();
      boolean isNewLoginsSuppressOauthChanged();
      void setNewLoginsSuppressOauth(String newLoginsSuppressOauth);
      String getExistingLoginsSuppressOauth();
      boolean isExistingLoginsSuppressOauthChanged();
      void setExistingLoginsSuppressOauth(String existingLoginsSuppressOauth);
      FeatureFlags.AuthFlowConfig.SmartlockConfig getSmartlock();
      boolean isSmartlockChanged();
      void setSmartlock(FeatureFlags.AuthFlowConfig.SmartlockConfig smartlock);
      FeatureFlags.AuthFlowConfig.AccountManagerConfig getAccountManager();
      boolean isAccountManagerChanged();
      void setAccountManager(FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager);
      void mergeFrom(FeatureFlags.AuthFlowConfig src);

      /**
       * An enable Boolean plus lists of domains and account types, each with a flag.
       */
      interface AccountManagerConfig {
        Boolean getEnable();
        boolean isEnableChanged();
        void setEnable(Boolean enable);
        List<String> getDomains();
        boolean isDomainsChanged();
        void setDomains(List<String> domains);
        List<String> getAccountTypes();
        boolean isAccountTypesChanged();
        void setAccountTypes(List<String> accountTypes);
        void mergeFrom(FeatureFlags.AuthFlowConfig.AccountManagerConfig src);
      }

      /**
       * A single Boolean with a flag and its own mergeFrom.
       */
      interface SmartlockConfig {
        Boolean getEnable();
        boolean isEnableChanged();
        void setEnable(Boolean enable);
        void mergeFrom(FeatureFlags.AuthFlowConfig.SmartlockConfig src);
      }

      /**
       * getCodeAuthEnabled appears here as well as on AuthFlowConfig. The two are separate
       * settings with separate flags.
       */
      interface TwoStepAuthConfig {
        Boolean getSkipDomainChooser();
        boolean isSkipDomainChooserChanged();
        void setSkipDomainChooser(Boolean skipDomainChooser);
        FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig getUniversalAuthVariants();
        boolean isUniversalAuthVariantsChanged();
        void setUniversalAuthVariants(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig universalAuthVariants);
        Boolean getEnabled();
        boolean isEnabledChanged();
        void setEnabled(Boolean enabled);
        String getEnterBtnPosition();
        boolean isEnterBtnPositionChanged();
        void setEnterBtnPosition(String enterBtnPosition);
        Boolean getImmediateCodeAuthEnabled();
        boolean isImmediateCodeAuthEnabledChanged();
        void setImmediateCodeAuthEnabled(Boolean immediateCodeAuthEnabled);
        Boolean getCodeAuthEnabled();
        boolean isCodeAuthEnabledChanged();
        void setCodeAuthEnabled(Boolean codeAuthEnabled);
        String getImmediateCodeAuthUrl();
        boolean isImmediateCodeAuthUrlChanged();
        void setImmediateCodeAuthUrl(String immediateCodeAuthUrl);
        void mergeFrom(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig src);

        /**
         * One String and three Booleans, each with a flag.
         */
        interface UniversalAuthVariantsConfig {
          String getAuthDesign();
          boolean isAuthDesignChanged();
          void setAuthDesign(String authDesign);
          Boolean getKeyboardOpen();
          boolean isKeyboardOpenChanged();
          void setKeyboardOpen(Boolean keyboardOpen);
          Boolean getLockedWhileEmpty();
          boolean isLockedWhileEmptyChanged();
          void setLockedWhileEmpty(Boolean lockedWhileEmpty);
          Boolean getHyperlink();
          boolean isHyperlinkChanged();
          void setHyperlink(Boolean hyperlink);
          void mergeFrom(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig src);
        }
      }
    }

    /**
     * The retry limit and the retry delay are Integers, while the send delay is a Long.
     */
    interface NotificationSmartRepliesConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Boolean getMarkReadEnabled();
      boolean isMarkReadEnabledChanged();
      void setMarkReadEnabled(Boolean markReadEnabled);
      String getActionOnSelect();
      boolean isActionOnSelectChanged();
      void setActionOnSelect(String actionOnSelect);
      Integer getRetriesAmountLimit();
      boolean isRetriesAmountLimitChanged();
      void setRetriesAmountLimit(Integer retriesAmountLimit);
      Integer getRetryDelay();
      boolean isRetryDelayChanged();
      void setRetryDelay(Integer retryDelay);
      /**
       * Being a Long, this value needs a cast before it can go where an int is expected.
       */
      Long getSendDelay();
      boolean isSendDelayChanged();
      void setSendDelay(Long sendDelay);
      void mergeFrom(FeatureFlags.NotificationSmartRepliesConfig src);
    }

    /**
     * The time points are a list of boxed Integers, and nothing here keeps them sorted or free of
     * repeats.
     */
    interface RestoreAuthFlowConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      Integer getMinimumDelay();
      boolean isMinimumDelayChanged();
      void setMinimumDelay(Integer minimumDelay);
      List<Integer> getTimePoints();
      boolean isTimePointsChanged();
      void setTimePoints(List<Integer> timePoints);
      Boolean getForceServiceChooser();
      boolean isForceServiceChooserChanged();
      void setForceServiceChooser(Boolean forceServiceChooser);
      Integer getMaxShowLimit();
      boolean isMaxShowLimitChanged();
      void setMaxShowLimit(Integer maxShowLimit);
      void mergeFrom(FeatureFlags.RestoreAuthFlowConfig src);
    }

    /**
     * An enabled flag plus two URL Strings, each with a flag.
     */
    interface ClickerConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      String getLinkUrl();
      boolean isLinkUrlChanged();
      void setLinkUrl(String linkUrl);
      String getApiUrl();
      boolean isApiUrlChanged();
      void setApiUrl(String apiUrl);
      void mergeFrom(FeatureFlags.ClickerConfig src);
    }

    /**
     * An enabled flag plus two id Strings, each with a flag.
     */
    interface PrebidConfig {
      Boolean getEnabled();
      boolean isEnabledChanged();
      void setEnabled(Boolean enabled);
      String getBannerConfigId();
      boolean isBannerConfigIdChanged();
      void setBannerConfigId(String bannerConfigId);
      String getInterstitialConfigId();
      boolean isInterstitialConfigIdChanged();
      void setInterstitialConfigId(String interstitialConfigId);
      void mergeFrom(FeatureFlags.PrebidConfig src);
    }

    /**
     * Nests a SnackbarConfig that has its own flags and mergeFrom.
     */
    interface MessageFromShortcutConfig {
      String getSubject();
      boolean isSubjectChanged();
      void setSubject(String subject);
      Boolean getUseDefaultIcon();
      boolean isUseDefaultIconChanged();
      void setUseDefaultIcon(Boolean useDefaultIcon);
      FeatureFlags.MessageFromShortcutConfig.SnackbarConfig getSnackbarConfig();
      boolean isSnackbarConfigChanged();
      void setSnackbarConfig(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbarConfig);
      void mergeFrom(FeatureFlags.MessageFromShortcutConfig src);

      /**
       * Two Booleans and a text String, each with a flag.
       */
      interface SnackbarConfig {
        Boolean getNeedAskBeforeInsertTextFromClipboard();
        boolean isNeedAskBeforeInsertTextFromClipboardChanged();
        void setNeedAskBeforeInsertTextFromClipboard(Boolean needAskBeforeInsertTextFromClipboard);
        Boolean getNeedShowSnackbar();
        boolean isNeedShowSnackbarChanged();
        void setNeedShowSnackbar(Boolean needShowSnackbar);
        String getTextForSnackbar();
        boolean isTextForSnackbarChanged();
        void setTextForSnackbar(String textForSnackbar);
        void mergeFrom(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig src);
      }
    }

    /**
     * A Boolean, a String and a String list, each with a flag; the String is not checked as a
     * regex here.
     */
    interface WebviewEventConfig {
      Boolean getLoggingEnabled();
      boolean isLoggingEnabledChanged();
      void setLoggingEnabled(Boolean loggingEnabled);
      String getAnalyticsRegex();
      boolean isAnalyticsRegexChanged();
      void setAnalyticsRegex(String analyticsRegex);
      List<String> getAmpFallbackLogTags();
      boolean isAmpFallbackLogTagsChanged();
      void setAmpFallbackLogTags(List<String> ampFallbackLogTags);
      void mergeFrom(FeatureFlags.WebviewEventConfig src);
    }
  }
}
