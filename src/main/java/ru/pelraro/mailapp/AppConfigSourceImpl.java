/*
 * Keeps a two-level app configuration in which every value has a companion flag recording whether
 * it was assigned, so configs can be layered by merging. A call target.mergeFrom(src) copies each
 * value that src marks as set into every slot the target has not set, and leaves everything else
 * alone. Scalars, strings, lists and maps move as single references, while nested config objects
 * merge recursively through their own mergeFrom. Setters are the only writers of the flags and
 * nothing clears them, so across several merges the earliest value to reach a slot wins. Types
 * without mergeFrom are plain holders that travel whole inside lists.
 */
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
public class AppConfigSourceImpl implements AppConfigSource {
  /**
   * Starts as null and unset, so a config built with no calls has no account name, and mergeFrom
   * will take one from a source.
   */
  private String segment = null;
  /**
   * Only setSegment writes this flag, and nothing ever clears it. While it is false, mergeFrom may
   * fill segment from a source. Once it is true, the current value is kept through every later
   * merge, even if that value is null. isSegmentChanged reports it to any config that later merges
   * from this one, so the value passes on as explicit.
   */
  private boolean segmentSet = false;
  /**
   * The default map is empty but mutable. It stays unset until setSegments is called, even if
   * entries are put into it through the getter.
   */
  private Map<String, String> segments = new HashMap<>();
  /**
   * Only setSegments raises this flag. Entries put into the default map through getSegments leave
   * it false. A later merge from a source that set its map then replaces the whole map, and those
   * entries can no longer be reached through this config.
   */
  private boolean segmentsSet = false;
  /**
   * Starts null and unset, so a freshly built config reports a null version until setConfigVersion
   * or a merge supplies one. Nothing in this class substitutes a non-null default, so readers must
   * handle null.
   */
  private String configVersion = null;
  /**
   * Gates the fill-in of configVersion inside mergeFrom. It is also what isConfigVersionChanged
   * returns, which is how a downstream config learns that this value is explicit rather than the
   * null default.
   */
  private boolean configVersionSet = false;
  /**
   * Follows the same rule as configVersion: null and unset until a setter or a merge assigns it.
   * The name is used as it stands.
   */
  private String condS = null;
  /**
   * Once true, mergeFrom leaves condS untouched even when the stored value is null. An explicit
   * null therefore takes precedence over any later source.
   */
  private boolean condSSet = false;
  /**
   * The nested feature config is never null by default. mergeFrom calls into it unconditionally,
   * so replacing it with null through setFeatures makes a later merge throw.
   */
  private FeatureFlags features = new AppConfigSourceImpl.FeatureFlagsImpl();
  /**
   * setFeatures records this flag and isConfigChanged reports it, but the top-level mergeFrom
   * never reads it. Even an object installed through setFeatures is still filled field by field
   * from the source.
   */
  private boolean featuresSet = false;

  @Override
  public String getSegment()  {
    return segment;
  }

  @Override
  public boolean isSegmentChanged()  {
    return segmentSet;
  }

  /**
   * Marks the value as set even when the argument is null. An explicit null therefore blocks a
   * later merge from filling it in.
   */
  public void setSegment(String segment) {
    // Both writes are needed. If only the value were stored, the slot would still look unset, and
    // the next mergeFrom would silently replace it with the source's value. The flag is what makes
    // an assignment stick.
    this.segmentSet = true;
    this.segment = segment;
  }

  @Override
  public Map<String, String> getSegments()  {
    // Returns the stored map itself, so changes made by a caller show up in this config.
    return segments;
  }

  @Override
  public boolean isSegmentsChanged()  {
    return segmentsSet;
  }

  /**
   * Stores the caller's map by reference, with no copy. After a merge, two configs can share one
   * map.
   */
  public void setSegments(Map<String, String> segments) {
    // With the flag now true, mergeFrom keeps this map even if it is empty. An explicit empty map
    // therefore hides every entry a source could have supplied.
    this.segmentsSet = true;
    this.segments = segments;
  }

  @Override
  public String getConfigVersion()  {
    return configVersion;
  }

  @Override
  public boolean isConfigVersionChanged()  {
    return configVersionSet;
  }

  /**
   * As with setSegment, passing null still counts as an explicit assignment. The version stays
   * null through later merges, and isConfigVersionChanged reports true.
   */
  public void setConfigVersion(String configVersion) {
    this.configVersionSet = true;
    this.configVersion = configVersion;
  }

  @Override
  public String getCondS()  {
    return condS;
  }

  @Override
  public boolean isCondSChanged()  {
    return condSSet;
  }

  /**
   * Null is accepted and marks the slot as set. A later merge therefore will not overwrite it, and
   * isCondSChanged will hand the null onward as an explicit value.
   */
  public void setCondS(String condS) {
    this.condSSet = true;
    this.condS = condS;
  }

  @Override
  public FeatureFlags getFeatures()  {
    return features;
  }

  @Override
  public boolean isConfigChanged()  {
    // Returns featuresSet, which only says that setFeatures was called. It says nothing about
    // whether any flag inside the feature block has been raised; callers who need that must ask
    // the block's own is...Changed methods.
    return featuresSet;
  }

  /**
   * Marks the whole feature block as set, but mergeFrom ignores this flag. It always merges into
   * whatever object is stored here.
   */
  public void setFeatures(FeatureFlags features) {
    this.featuresSet = true;
    // The object is kept by reference. The caller who passed it sees every value a later merge
    // fills into it, and any other holder of the same object is affected as well.
    this.features = features;
  }

  // Copies every value that is set in src but not yet set here; nested configs merge recursively.
  public void mergeFrom(AppConfigSource src) {

    // The set flags are compared, not the values. A field explicitly set to its default still
    // blocks the source's value.
    if (!segmentSet && src.isSegmentChanged()) {
      // Precedence example: with config A unset, A.mergeFrom(B), where B set segment to "x",
      // stores "x" and raises segmentSet. A following A.mergeFrom(C), where C holds "y", keeps
      // "x". So when layering, merge the highest-priority source first.
      setSegment(src.getSegment());
    }

    // Merging a config into itself changes nothing. Each condition needs this object's flag false
    // and the source's flag true, and for the same object both cannot hold.
    if (!segmentsSet && src.isSegmentsChanged()) {
      // The source's map reference is stored directly. After this line both configs share one map,
      // so a put through either config's getSegments shows up in both.
      setSegments(src.getSegments());
    }

    // Each scalar block reads only its own pair of flags and writes only its own slot. The four
    // blocks can be reordered, or moved after the features merge, without changing the result.
    if (!configVersionSet && src.isConfigVersionChanged()) {
      setConfigVersion(src.getConfigVersion());
    }

    if (!condSSet && src.isCondSChanged()) {
      // The flag travels with the value: after this call isCondSChanged reports true here. A
      // config that later merges from this one therefore receives condS as an explicit value, even
      // though it originally came from src.
      setCondS(src.getCondS());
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
    private FeatureFlags.WebviewEventConfig webviewEvent = new ShareSettings();
    /**
     * Starts false. setWebviewEvent raises it and isWebviewEventChanged reports it, but mergeFrom
     * recurses into webviewEvent whatever this flag says. Replacing the object is the only thing
     * that changes which instance a merge writes into.
     */
    private boolean webviewEventSet = false;
    /**
     * The default is a SearchSettings instance. Its mergeFrom goes one level deeper into a
     * snackbar block, so a single merge here can fill values three levels below FeatureFlagsImpl.
     */
    private FeatureFlags.MessageFromShortcutConfig messageFromShortcutConfig = new SearchSettings();
    /**
     * Like every flag that belongs to a nested config in this class, it is reported to other
     * configs but never read by this class's own mergeFrom.
     */
    private boolean messageFromShortcutConfigSet = false;
    /**
     * Collections.emptyList() is immutable, so adding to this default through the getter throws. A
     * list has to be replaced with setLoginSuggestedDomains.
     */
    private List<String> loginSuggestedDomains = Collections.emptyList();
    /**
     * Once set, the list is final for every later merge, even if it is empty. An explicit empty
     * list therefore hides the source's domains instead of letting them fill in.
     */
    private boolean loginSuggestedDomainsSet = false;
    /**
     * The prebid default is an OAuthSettings instance, which implements PrebidConfig. Merge
     * recurses into it, so its enabled flag and two string ids fill in one at a time rather than
     * as a block.
     */
    private FeatureFlags.PrebidConfig prebid = new OAuthSettings();
    private boolean prebidSet = false;
    /**
     * Boolean fields are boxed, so a setter or a merge can store null here. Code that unboxes the
     * getter result into a primitive boolean would then throw a NullPointerException.
     */
    private Boolean okHttpNetworkServiceEnabled = false;
    private boolean okHttpNetworkServiceEnabledSet = false;
    /**
     * A Long defaulting to 0L, and whatever reads it decides what zero means. Merge copies any
     * source value, including zero or null, whenever the source marked it set.
     */
    private Long okHttpPingInterval = 0L;
    private boolean okHttpPingIntervalSet = false;
    /**
     * Off by default. The flag, not the false value, decides whether a source's explicit true can
     * still fill this slot.
     */
    private Boolean requestDurationAnalyticsEnabled = false;
    private boolean requestDurationAnalyticsEnabledSet = false;
    /**
     * Defaults to false and stays unset, so a source that set it to true supplies true on merge.
     * Calling the setter with false before merging blocks that, because only the flag is compared.
     */
    private Boolean crashlyticsEnabled = false;
    private boolean crashlyticsEnabledSet = false;
    private Boolean batchPrefetchEnabled = false;
    private boolean batchPrefetchEnabledSet = false;
    /**
     * This flag defaults to true, unlike most of the Boolean flags here, which default to false.
     */
    private Boolean enableSystemUseragentUpdate = true;
    /**
     * Unset even though its value is true. A source that explicitly set false still overrides this
     * default on merge, which is how a remote layer can turn the update off.
     */
    private boolean enableSystemUseragentUpdateSet = false;
    /**
     * True by default. As with every field here, a non-false default never counts as set, so it is
     * as overridable as the false defaults.
     */
    private Boolean movePushProcessingEnabled = true;
    private boolean movePushProcessingEnabledSet = false;
    /**
     * The clicker default is a LinkSettings instance with an enabled flag, a pattern string and an
     * API URL string, each filled in separately on merge.
     */
    private FeatureFlags.ClickerConfig clicker = new LinkSettings();
    private boolean clickerSet = false;
    /**
     * A ScheduleSettings instance by default. On merge its time-point list moves as a whole
     * reference, while its four scalars fill in one by one.
     */
    private FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow = new ScheduleSettings();
    private boolean restoreAuthFlowSet = false;
    private Boolean betaChannelEnabled = false;
    private boolean betaChannelEnabledSet = false;
    /**
     * An immutable empty list until it is set. A caller who needs entries has to build a list and
     * pass it to setPayFromLetterPlates, because adding through the getter throws
     * UnsupportedOperationException.
     */
    private List<String> payFromLetterPlates = Collections.emptyList();
    private boolean payFromLetterPlatesSet = false;
    /**
     * String defaults such as this one are plain literals. They are only the value returned while
     * no setter or merge has supplied one.
     */
    private String gibddPlateSkin = "extended";
    private boolean gibddPlateSkinSet = false;
    /**
     * A non-empty literal default. Merge compares flags only, so a source that explicitly set the
     * same literal still marks this slot set once the value is copied.
     */
    private String jsonname = "withoutname";
    private boolean jsonnameSet = false;
    /**
     * A mutable HashMap, unlike the list defaults, so puts through getTrustedUrls succeed. They
     * leave trustedUrlsSet false, though, so a later merge from a source with the flag raised
     * replaces the whole map and drops those entries.
     */
    private Map<String, String> trustedUrls = new HashMap<>();
    /**
     * Raised either by setTrustedUrls or by a merge that copied the source's map reference. In the
     * second case the two configs then share one map.
     */
    private boolean trustedUrlsSet = false;
    /**
     * True by default yet unset, so only an explicit value from a setter or source changes it.
     */
    private Boolean trustedUrlsLoadingViewEnabled = true;
    private boolean trustedUrlsLoadingViewEnabledSet = false;
    /**
     * Like the other list fields, this is replaced whole on merge, never concatenated with the
     * source's entries.
     */
    private List<FeatureFlags.TransactionCategoryConfig> pushCategoryMap = Collections.emptyList();
    /**
     * Raised together with storing the list reference. No copy is taken, so later edits to the
     * list the caller passed in also change this config.
     */
    private boolean pushCategoryMapSet = false;
    /**
     * Its element type PushTypeConfig is implemented by MailboxFilterConfigImpl below. Elements
     * carry no mergeFrom and are never merged one by one; the list is copied as a unit.
     */
    private List<FeatureFlags.PushTypeConfig> pushTypes = Collections.emptyList();
    private boolean pushTypesSet = false;
    /**
     * The default ScrollSettings instance holds six reply settings. Each fills separately on
     * merge, so a source can supply the retry limit while the enabled flag stays local.
     */
    private FeatureFlags.NotificationSmartRepliesConfig notificationSmartReplies = new ScrollSettings();
    private boolean notificationSmartRepliesSet = false;
    /**
     * The default LoginSettings instance recurses further on merge: into its two-step block, which
     * recurses again into a view config, and into its smartlock and account-manager blocks. That
     * makes this the deepest merge path under FeatureFlagsImpl.
     */
    private FeatureFlags.AuthFlowConfig authFlow = new LoginSettings();
    private boolean authFlowSet = false;
    /**
     * The promo default is an AccountSettings instance holding a rule list and a plate list. Each
     * list is taken whole from the source, so individual plates never mix between configs.
     */
    private FeatureFlags.PlatesDto promo = new AccountSettings();
    private boolean promoSet = false;
    /**
     * The default AttachmentSettings instance holds one flag and two resource lists. Merge
     * recurses into it, but the lists still move as single units.
     */
    private FeatureFlags.ResourcesConfig resources = new AttachmentSettings();
    private boolean resourcesSet = false;
    /**
     * Its elements implement EmojiconDto, as EmojiconDtoImpl below does. An element's own sticker
     * list starts null, so code walking into the elements has to check for null there.
     */
    private List<FeatureFlags.EmojiconDto> stickers = Collections.emptyList();
    private boolean stickersSet = false;
    private Boolean useCommonMailList = false;
    private boolean useCommonMailListSet = false;
    private Boolean useReferenceTable = false;
    private boolean useReferenceTableSet = false;
    private Boolean usingJsCalculatedHeight = true;
    private boolean usingJsCalculatedHeightSet = false;
    /**
     * Empty-string defaults are non-null, so getRestoreAccessUrl returns a non-null value until
     * something explicitly stores null. Merge copies a source value only when the source's flag is
     * raised, so an explicit empty string from a source does replace this unset default.
     */
    private String restoreAccessUrl = "";
    private boolean restoreAccessUrlSet = false;
    private String cleanmasterUrl = "";
    private boolean cleanmasterUrlSet = false;
    private String eulaUrl = "";
    private boolean eulaUrlSet = false;
    /**
     * True by default and unset. Merge can make it false only through a source that explicitly set
     * false.
     */
    private Boolean allowRegistrationsWithoutPhone = true;
    private boolean allowRegistrationsWithoutPhoneSet = false;
    private Boolean lightMode = false;
    private boolean lightModeSet = false;
    private Boolean disableServiceWorker = false;
    private boolean disableServiceWorkerSet = false;
    private Boolean unsubscribeEnabled = false;
    private boolean unsubscribeEnabledSet = false;
    /**
     * Empty by default. It fills in independently of securitySettingsDomains below, so a merge can
     * supply one of the pair and leave the other at its default.
     */
    private String securitySettingsUrl = "";
    private boolean securitySettingsUrlSet = false;
    /**
     * The regex ".*" matches any input, so with the default pattern nothing is filtered out by it.
     */
    private String securitySettingsDomains = ".*";
    /**
     * Once set, even to the same match-anything pattern, the source's pattern can no longer reach
     * this slot.
     */
    private boolean securitySettingsDomainsSet = false;
    private Boolean showRemoveDialogInMailView = false;
    private boolean showRemoveDialogInMailViewSet = false;
    private Boolean counterBadgeEnabled = false;
    private boolean counterBadgeEnabledSet = false;
    private Boolean sanitizeHtmlEnabled = false;
    private boolean sanitizeHtmlEnabledSet = false;
    private Boolean checkFacebookInstalled = true;
    private boolean checkFacebookInstalledSet = false;
    private Boolean dataAttributesExtractionEnabled = true;
    private boolean dataAttributesExtractionEnabledSet = false;
    /**
     * Its elements are ReplacementRuleSource objects such as ReplacementRuleSourceImpl. The list
     * is copied as one reference, never element by element, so the rule objects end up shared with
     * the source.
     */
    private List<FeatureFlags.ReplacementRuleSource> linksReplacementRules = Collections.emptyList();
    private boolean linksReplacementRulesSet = false;
    /**
     * Holds deep-link rules such as DeepLinkSourceImpl, each with a mutable parameter map. The
     * list is replaced whole on merge and the rule objects are shared by reference.
     */
    private List<FeatureFlags.DeepLinkSource> mailAppDeepLinks = Collections.emptyList();
    private boolean mailAppDeepLinksSet = false;
    private Boolean addContactFooterEnabled = true;
    private boolean addContactFooterEnabledSet = false;
    private Boolean readPushButtonShow = true;
    private boolean readPushButtonShowSet = false;
    private Boolean pushActionIconAllowed = true;
    private boolean pushActionIconAllowedSet = false;
    /**
     * An immutable empty list by default, replaced whole on merge. An explicit empty list in the
     * source still wins over this unset default, because only flags are compared.
     */
    private List<String> tornadoApiRequests = Collections.emptyList();
    private boolean tornadoApiRequestsSet = false;
    private Boolean libverifyEnabled = false;
    private boolean libverifyEnabledSet = false;
    private Boolean recaptchaEnabled = false;
    private boolean recaptchaEnabledSet = false;
    private Boolean msgBodyAdBlockEnabled = false;
    private boolean msgBodyAdBlockEnabledSet = false;
    /**
     * Zero is the default here. Whatever reads this value decides whether zero means no items or
     * no limit.
     */
    private Integer connectionSamplingPeriodSeconds = 0;
    /**
     * Like the other Integer slots it is boxed, so a merge may copy null from a source that
     * explicitly set null, and unboxing would then throw.
     */
    private boolean connectionSamplingPeriodSecondsSet = false;
    /**
     * Arrays.asList gives a fixed-size list backed by an array. set() works on it, but add or
     * remove throws.
     */
    private List<String> searchTransactionCategories = Arrays.asList("order", "finance", "registration", "travel", "event", "fees");
    /**
     * Unset although the default list is non-empty. A source's explicit list, even an empty one,
     * replaces all six default names on merge; the names are never merged entry by entry.
     */
    private boolean searchTransactionCategoriesSet = false;
    /**
     * Immutable and empty by default, so it has to be supplied through the setter or a merge.
     */
    private List<String> enabledSounds = Collections.emptyList();
    private boolean enabledSoundsSet = false;
    private Boolean logsInCrashReportEnabled = false;
    private boolean logsInCrashReportEnabledSet = false;
    private Boolean userDataRefreshEnabled = false;
    private boolean userDataRefreshEnabledSet = false;
    private Boolean submitFormEnabled = false;
    private boolean submitFormEnabledSet = false;
    private Boolean safetyVerificationEnabled = false;
    private boolean safetyVerificationEnabledSet = false;
    /**
     * The default InboxSettings instance carries its own six-name order list. It is a separate
     * object from searchTransactionCategories above, so changing one leaves the other at its old
     * contents.
     */
    private FeatureFlags.ChangeCategoryConfig changeCategory = new InboxSettings();
    private boolean changeCategorySet = false;
    /**
     * A TimeSettings instance by default, holding a send flag, a tab name and an Integer delay,
     * merged one at a time.
     */
    private FeatureFlags.ScheduleConfig schedule = new TimeSettings();
    private boolean scheduleSet = false;
    /**
     * The appSync default is a BadgeSettings instance with four Integer values, each copied from a
     * source only when unset here.
     */
    private FeatureFlags.AppSyncConfig appSync = new BadgeSettings();
    private boolean appSyncSet = false;
    private List<String> enabledAssertions = Collections.emptyList();
    private boolean enabledAssertionsSet = false;
    private List<String> notificationsSettingsBackport = Collections.emptyList();
    private boolean notificationsSettingsBackportSet = false;
    private Boolean shrinkEnabled = false;
    private boolean shrinkEnabledSet = false;
    private Boolean realSelectAllEnabled = false;
    private boolean realSelectAllEnabledSet = false;
    private Boolean realSelectAllEnabledInTrash = false;
    private boolean realSelectAllEnabledInTrashSet = false;
    /**
     * Kept as a String, not a number, so callers must parse it; the default is "5".
     */
    private String minSupportedSbrowserVersion = "5";
    /**
     * Raised only by setMinSupportedSbrowserVersion or by a merge. The "5" default alone never
     * counts as set, so any source that set a version overrides it.
     */
    private boolean minSupportedSbrowserVersionSet = false;
    private Boolean cloudUploadEnabled = false;
    private boolean cloudUploadEnabledSet = false;
    /**
     * Default "off". No check limits which strings a setter or merge may store, so readers must
     * handle values beyond the default.
     */
    private String dkimWarning = "off";
    private boolean dkimWarningSet = false;
    private String defaultDkimMoreUrl = "";
    private boolean defaultDkimMoreUrlSet = false;
    private Boolean smartReplyEnabled = false;
    private boolean smartReplyEnabledSet = false;
    private Boolean backendQuoteEnabled = false;
    private boolean backendQuoteEnabledSet = false;
    /**
     * Defaults to 100. Merge copies the source's Integer as it is, with no range check, so zero,
     * negative or null values all pass through.
     */
    private Integer serverQuotationTrashold = 100;
    private boolean serverQuotationTrasholdSet = false;
    /**
     * Defaults to 45. The setter accepts any Integer, negative included, and so does merge.
     */
    private Integer drawerScrollAngle = 45;
    private boolean drawerScrollAngleSet = false;
    private Boolean firebasePerformanceEnabled = false;
    private boolean firebasePerformanceEnabledSet = false;
    private Boolean authTypePreferenceEnabled = false;
    private boolean authTypePreferenceEnabledSet = false;
    private Boolean sanitizeCookieRedirectEnabled = false;
    private boolean sanitizeCookieRedirectEnabledSet = false;
    private Boolean personalDataProcessingDenialVisible = false;
    private boolean personalDataProcessingDenialVisibleSet = false;
    /**
     * Its elements are AdSlotConfig objects such as PromptConfigImpl. In those, slotId starts
     * null, so unboxing it needs a check.
     */
    private List<FeatureFlags.AdSlotConfig> appWallSections = Collections.emptyList();
    private boolean appWallSectionsSet = false;
    /**
     * LegalSettings by default: two non-empty URL strings and two empty strings, merged one field
     * at a time.
     */
    private FeatureFlags.LicenseAgreementConfig licenseAgreement = new LegalSettings();
    private boolean licenseAgreementSet = false;
    /**
     * 86400000 ms = 24 × 60 × 60 × 1000, which is one day.
     */
    private Integer outDatePeriod = 86400000;
    /**
     * Stays false while outDatePeriod holds its one-day default, so any source that set the value
     * overrides it.
     */
    private boolean outDatePeriodSet = false;
    /**
     * 30720 = 30 × 1024.
     */
    private Integer glideCacheSizeKb = 30720;
    private boolean glideCacheSizeKbSet = false;
    /**
     * 864000 = 10 × 86400; read as seconds, that is ten days.
     */
    private Long sendingOutdatePeriodS = 864000L;
    /**
     * A Long, unlike the Integer period above it. 864000 fits either type; the wider type only
     * matters if a setter or source supplies something past Integer.MAX_VALUE.
     */
    private boolean sendingOutdatePeriodSSet = false;
    /**
     * The three bandwidth defaults rise 150, 550, 2000. Each fills in on its own during merge, so
     * a source that set only one of them can leave the merged three out of that order.
     */
    private Integer defaultPoorBandwidth = 150;
    private boolean defaultPoorBandwidthSet = false;
    private Integer defaultModerateBandwidth = 550;
    private boolean defaultModerateBandwidthSet = false;
    private Integer defaultGoodBandwidth = 2000;
    private boolean defaultGoodBandwidthSet = false;
    /**
     * Defaults to 0, like connectionSamplingPeriodSeconds. Whatever reads it decides what zero
     * means.
     */
    private Integer localPushPollingPeriod = 0;
    private boolean localPushPollingPeriodSet = false;
    /**
     * A string mode with default "can_disable". No check limits which strings a setter or merge
     * may store here.
     */
    private String allowedAdsManagement = "can_disable";
    private boolean allowedAdsManagementSet = false;
    private List<String> adsSubscriptions = Collections.emptyList();
    private boolean adsSubscriptionsSet = false;
    /**
     * The AmpSettings default holds seven scalars, each filled separately on merge, so a source
     * can change the timeout without touching the hosts.
     */
    private FeatureFlags.AmpSettingsConfig ampSettings = new AmpSettings();
    private boolean ampSettingsSet = false;
    private Boolean webviewMixedSourcesEnabled = false;
    private boolean webviewMixedSourcesEnabledSet = false;
    private Boolean moneyTransferEnabled = false;
    private boolean moneyTransferEnabledSet = false;
    private Boolean radarsEnabled = false;
    private boolean radarsEnabledSet = false;
    private List<String> adDomains = Collections.emptyList();
    private boolean adDomainsSet = false;
    private Boolean shopfullyEnabled = false;
    private boolean shopfullyEnabledSet = false;
    /**
     * A one-element fixed-size list from Arrays.asList; replace it with the setter rather than
     * modifying it.
     */
    private List<String> domainsForVirgilioApi = Arrays.asList("virgilio.it");
    /**
     * Unset even though the default list has one element. A source's list, empty or not, replaces
     * it on merge.
     */
    private boolean domainsForVirgilioApiSet = false;
    /**
     * Fixed-size like the other Arrays.asList defaults; elements can be replaced in place, but not
     * added or removed.
     */
    private List<String> domainsForLiberoApi = Arrays.asList("libero.it", "iol.it", "blu.it", "giallo.it", "inwind.it");
    /**
     * As with the list above, the five default names count as unset and are replaced whole by a
     * source's list, never extended by it.
     */
    private boolean domainsForLiberoApiSet = false;
    /**
     * Elements such as ContentConfigImpl have no mergeFrom, so they move inside the list unchanged
     * and end up shared with the source.
     */
    private List<FeatureFlags.ContentGroupConfig> distributorAnchores = Collections.emptyList();
    private boolean distributorAnchoresSet = false;
    /**
     * PrivacySettings by default: two Boolean flags that fill in separately.
     */
    private FeatureFlags.OauthButtonConfig oauthButton = new PrivacySettings();
    private boolean oauthButtonSet = false;
    /**
     * The metathreads default is a ToolbarSettings instance. Its colors map is filled with three
     * entries at construction time, separately for each instance.
     */
    private FeatureFlags.MetaSource metathreads = new ToolbarSettings();
    private boolean metathreadsSet = false;
    /**
     * EditSettings by default. Unlike the two mass-operation configs below, it starts enabled and
     * carries a folder id list.
     */
    private FeatureFlags.MassOperationsConfig massOperations = new EditSettings();
    private boolean massOperationsSet = false;
    /**
     * SelectionSettings by default, with nested button and text blocks that merge recursively.
     */
    private FeatureFlags.MassOperationsAnyFolderConfig massOperationsAnyFolder = new SelectionSettings();
    private boolean massOperationsAnyFolderSet = false;
    /**
     * ComposeSettings by default. It has the same structure as SelectionSettings, with its own
     * per-instance nested objects.
     */
    private FeatureFlags.MassOperationsSearchConfig massOperationsSearch = new ComposeSettings();
    private boolean massOperationsSearchSet = false;
    /**
     * The three removeAfterSpam flags fill in independently, so a merge can end with any
     * combination of them. Nothing ties GrantedByDefault or NewslettersOnly to Enabled.
     */
    private Boolean removeAfterSpamEnabled = false;
    private boolean removeAfterSpamEnabledSet = false;
    private Boolean removeAfterSpamGrantedByDefault = false;
    private boolean removeAfterSpamGrantedByDefaultSet = false;
    private Boolean removeAfterSpamNewslettersOnly = false;
    private boolean removeAfterSpamNewslettersOnlySet = false;
    /**
     * ReadingSettings by default. It starts enabled and nests two more configs that its mergeFrom
     * recurses into.
     */
    private FeatureFlags.EditModeTutorialConfig editModeTutorial = new ReadingSettings();
    private boolean editModeTutorialSet = false;
    private String imapRedirect = "";
    private boolean imapRedirectSet = false;
    private Boolean showCalendarThumbnailHtml = false;
    private boolean showCalendarThumbnailHtmlSet = false;
    private Boolean requestPhonePermissions = false;
    private boolean requestPhonePermissionsSet = false;
    /**
     * Default "nothing". Any string is accepted by the setter and by merge.
     */
    private String threadViewActionsMode = "nothing";
    private boolean threadViewActionsModeSet = false;
    /**
     * ListSettings by default: five highlight fields, each gated by its own flag.
     */
    private FeatureFlags.HighlightsConfig highlights = new ListSettings();
    private boolean highlightsSet = false;
    /**
     * ActionSettings by default. It only wraps a nested block of three lists, so merging it just
     * reaches that block.
     */
    private FeatureFlags.BarActionsConfig barActions = new ActionSettings();
    private boolean barActionsSet = false;
    /**
     * SwipeActionSettings by default: a flag, a counter and a design name.
     */
    private FeatureFlags.QuickActionsDto quickActionsTutorial = new SwipeActionSettings();
    private boolean quickActionsTutorialSet = false;
    private List<String> sendHttpRequestFilters = Collections.emptyList();
    private boolean sendHttpRequestFiltersSet = false;
    private Boolean notificationFilterEnabled = false;
    private boolean notificationFilterEnabledSet = false;
    /**
     * The attachment limits default to 50 and 100 and shrinkSoftModePeriodInDays to 2. All three
     * are separate Integer slots that a merge fills independently.
     */
    private Integer shrinkAttachmentsLimitSizeMb = 50;
    private boolean shrinkAttachmentsLimitSizeMbSet = false;
    private Integer prefetchAttachmentsLimitSizeMb = 100;
    private boolean prefetchAttachmentsLimitSizeMbSet = false;
    private Integer shrinkSoftModePeriodInDays = 2;
    private boolean shrinkSoftModePeriodInDaysSet = false;
    private Boolean mailCloudSectionEnabled = false;
    private boolean mailCloudSectionEnabledSet = false;
    /**
     * 3600 seconds = one hour.
     */
    private Integer cloudSpaceSyncPeriodInSeconds = 3600;
    private boolean cloudSpaceSyncPeriodInSecondsSet = false;
    /**
     * ArchiveSettings by default: an enabled flag, a count of 3 and a 30-day period.
     */
    private FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo = new ArchiveSettings();
    private boolean notificationFilterPromoSet = false;
    /**
     * True by default and unset, so a source's explicit false can still turn it off.
     */
    private Boolean libverifyPushesPassEnabled = true;
    private boolean libverifyPushesPassEnabledSet = false;
    /**
     * SnoozeSettings by default, with seven reminder values that fill in separately.
     */
    private FeatureFlags.ImportantLetterReminderConfig importantLetterReminder = new SnoozeSettings();
    private boolean importantLetterReminderSet = false;
    /**
     * SwipeSettings by default, holding two strings.
     */
    private FeatureFlags.MenuItemPromoConfig menuItemPromo = new SwipeSettings();
    private boolean menuItemPromoSet = false;
    /**
     * Its elements are PackageCheckSource objects such as PackageCheckSourceImpl. They are copied
     * inside the list as a unit, never merged entry by entry.
     */
    private List<FeatureFlags.PackageCheckSource> installedPackages = Collections.emptyList();
    private boolean installedPackagesSet = false;
    /**
     * NotificationSettings by default. Its two URL strings are non-empty defaults until replaced.
     */
    private FeatureFlags.BonusOfflineConfig bonusOffline = new NotificationSettings();
    private boolean bonusOfflineSet = false;
    /**
     * ThemeSettings by default. Its rule list moves whole on merge.
     */
    private FeatureFlags.AppUpdateConfig appUpdate = new ThemeSettings();
    private boolean appUpdateSet = false;
    /**
     * DarkModeSettings by default. It is the last nested config that mergeFrom reaches.
     */
    private FeatureFlags.WelcomeLoginScreenConfig welcomeLoginScreen = new DarkModeSettings();
    private boolean welcomeLoginScreenSet = false;

    @Override
    public FeatureFlags.WebviewEventConfig getWebviewEvent()  {
      return webviewEvent;
    }

    @Override
    public boolean isWebviewEventChanged()  {
      return webviewEventSet;
    }

    /**
     * Each setter below follows the same rule: the flag is marked first, then the reference is
     * stored as given, with no copy and no null check.
     */
    public void setWebviewEvent(FeatureFlags.WebviewEventConfig webviewEvent) {
      this.webviewEventSet = true;
      this.webviewEvent = webviewEvent;
    }

    @Override
    public FeatureFlags.MessageFromShortcutConfig getMessageFromShortcutConfig()  {
      return messageFromShortcutConfig;
    }

    @Override
    public boolean isMessageFromShortcutConfigChanged()  {
      return messageFromShortcutConfigSet;
    }

    public void setMessageFromShortcutConfig(FeatureFlags.MessageFromShortcutConfig messageFromShortcutConfig) {
      this.messageFromShortcutConfigSet = true;
      this.messageFromShortcutConfig = messageFromShortcutConfig;
    }

    @Override
    public List<String> getLoginSuggestedDomains()  {
      // Returns the stored reference. With the default list, an add through it throws
      // UnsupportedOperationException.
      return loginSuggestedDomains;
    }

    @Override
    public boolean isLoginSuggestedDomainsChanged()  {
      return loginSuggestedDomainsSet;
    }

    public void setLoginSuggestedDomains(List<String> loginSuggestedDomains) {
      this.loginSuggestedDomainsSet = true;
      // No copy is made. A list the caller mutates later changes this config, and a merge from
      // here passes the same list on to the next config.
      this.loginSuggestedDomains = loginSuggestedDomains;
    }

    @Override
    public FeatureFlags.PrebidConfig getPrebid()  {
      return prebid;
    }

    @Override
    public boolean isPrebidChanged()  {
      return prebidSet;
    }

    public void setPrebid(FeatureFlags.PrebidConfig prebid) {
      this.prebidSet = true;
      this.prebid = prebid;
    }

    @Override
    public Boolean getOkHttpNetworkServiceEnabled()  {
      return okHttpNetworkServiceEnabled;
    }

    @Override
    public boolean isOkHttpNetworkServiceEnabledChanged()  {
      return okHttpNetworkServiceEnabledSet;
    }

    public void setOkHttpNetworkServiceEnabled(Boolean okHttpNetworkServiceEnabled) {
      this.okHttpNetworkServiceEnabledSet = true;
      this.okHttpNetworkServiceEnabled = okHttpNetworkServiceEnabled;
    }

    @Override
    public Long getOkHttpPingInterval()  {
      return okHttpPingInterval;
    }

    @Override
    public boolean isOkHttpPingIntervalChanged()  {
      return okHttpPingIntervalSet;
    }

    public void setOkHttpPingInterval(Long okHttpPingInterval) {
      this.okHttpPingIntervalSet = true;
      // Accepts null, which then reads back as null from getOkHttpPingInterval and marks the slot
      // as set.
      this.okHttpPingInterval = okHttpPingInterval;
    }

    @Override
    public Boolean getRequestDurationAnalyticsEnabled()  {
      return requestDurationAnalyticsEnabled;
    }

    @Override
    public boolean isRequestDurationAnalyticsEnabledChanged()  {
      return requestDurationAnalyticsEnabledSet;
    }

    public void setRequestDurationAnalyticsEnabled(Boolean requestDurationAnalyticsEnabled) {
      this.requestDurationAnalyticsEnabledSet = true;
      this.requestDurationAnalyticsEnabled = requestDurationAnalyticsEnabled;
    }

    @Override
    public Boolean getCrashlyticsEnabled()  {
      return crashlyticsEnabled;
    }

    @Override
    public boolean isCrashlyticsEnabledChanged()  {
      return crashlyticsEnabledSet;
    }

    public void setCrashlyticsEnabled(Boolean crashlyticsEnabled) {
      this.crashlyticsEnabledSet = true;
      this.crashlyticsEnabled = crashlyticsEnabled;
    }

    @Override
    public Boolean getBatchPrefetchEnabled()  {
      return batchPrefetchEnabled;
    }

    @Override
    public boolean isBatchPrefetchEnabledChanged()  {
      return batchPrefetchEnabledSet;
    }

    public void setBatchPrefetchEnabled(Boolean batchPrefetchEnabled) {
      this.batchPrefetchEnabledSet = true;
      this.batchPrefetchEnabled = batchPrefetchEnabled;
    }

    @Override
    public Boolean getEnableSystemUseragentUpdate()  {
      return enableSystemUseragentUpdate;
    }

    @Override
    public boolean isEnableSystemUseragentUpdateChanged()  {
      return enableSystemUseragentUpdateSet;
    }

    public void setEnableSystemUseragentUpdate(Boolean enableSystemUseragentUpdate) {
      this.enableSystemUseragentUpdateSet = true;
      this.enableSystemUseragentUpdate = enableSystemUseragentUpdate;
    }

    @Override
    public Boolean getMovePushProcessingEnabled()  {
      return movePushProcessingEnabled;
    }

    @Override
    public boolean isMovePushProcessingEnabledChanged()  {
      return movePushProcessingEnabledSet;
    }

    public void setMovePushProcessingEnabled(Boolean movePushProcessingEnabled) {
      this.movePushProcessingEnabledSet = true;
      this.movePushProcessingEnabled = movePushProcessingEnabled;
    }

    @Override
    public FeatureFlags.ClickerConfig getClicker()  {
      return clicker;
    }

    @Override
    public boolean isClickerChanged()  {
      return clickerSet;
    }

    public void setClicker(FeatureFlags.ClickerConfig clicker) {
      this.clickerSet = true;
      this.clicker = clicker;
    }

    @Override
    public FeatureFlags.RestoreAuthFlowConfig getRestoreAuthFlow()  {
      return restoreAuthFlow;
    }

    @Override
    public boolean isRestoreAuthFlowChanged()  {
      return restoreAuthFlowSet;
    }

    public void setRestoreAuthFlow(FeatureFlags.RestoreAuthFlowConfig restoreAuthFlow) {
      this.restoreAuthFlowSet = true;
      this.restoreAuthFlow = restoreAuthFlow;
    }

    @Override
    public Boolean getBetaChannelEnabled()  {
      return betaChannelEnabled;
    }

    @Override
    public boolean isBetaChannelEnabledChanged()  {
      return betaChannelEnabledSet;
    }

    public void setBetaChannelEnabled(Boolean betaChannelEnabled) {
      this.betaChannelEnabledSet = true;
      this.betaChannelEnabled = betaChannelEnabled;
    }

    @Override
    public List<String> getPayFromLetterPlates()  {
      return payFromLetterPlates;
    }

    @Override
    public boolean isPayFromLetterPlatesChanged()  {
      return payFromLetterPlatesSet;
    }

    public void setPayFromLetterPlates(List<String> payFromLetterPlates) {
      this.payFromLetterPlatesSet = true;
      this.payFromLetterPlates = payFromLetterPlates;
    }

    @Override
    public String getGibddPlateSkin()  {
      return gibddPlateSkin;
    }

    @Override
    public boolean isGibddPlateSkinChanged()  {
      return gibddPlateSkinSet;
    }

    public void setGibddPlateSkin(String gibddPlateSkin) {
      this.gibddPlateSkinSet = true;
      this.gibddPlateSkin = gibddPlateSkin;
    }

    @Override
    public String getJsonname()  {
      return jsonname;
    }

    @Override
    public boolean isJsonnameChanged()  {
      return jsonnameSet;
    }

    public void setJsonname(String jsonname) {
      this.jsonnameSet = true;
      this.jsonname = jsonname;
    }

    @Override
    public Map<String, String> getTrustedUrls()  {
      // Returns the live map. A put through it changes the value without raising trustedUrlsSet,
      // so the entries can be lost to a later merge.
      return trustedUrls;
    }

    @Override
    public boolean isTrustedUrlsChanged()  {
      return trustedUrlsSet;
    }

    public void setTrustedUrls(Map<String, String> trustedUrls) {
      this.trustedUrlsSet = true;
      // Replaces the map reference. Entries that were put into the previous default map are no
      // longer reachable through this config.
      this.trustedUrls = trustedUrls;
    }

    @Override
    public Boolean getTrustedUrlsLoadingViewEnabled()  {
      return trustedUrlsLoadingViewEnabled;
    }

    @Override
    public boolean isTrustedUrlsLoadingViewEnabledChanged()  {
      return trustedUrlsLoadingViewEnabledSet;
    }

    public void setTrustedUrlsLoadingViewEnabled(Boolean trustedUrlsLoadingViewEnabled) {
      this.trustedUrlsLoadingViewEnabledSet = true;
      this.trustedUrlsLoadingViewEnabled = trustedUrlsLoadingViewEnabled;
    }

    @Override
    public List<FeatureFlags.TransactionCategoryConfig> getPushCategoryMap()  {
      return pushCategoryMap;
    }

    @Override
    public boolean isPushCategoryMapChanged()  {
      return pushCategoryMapSet;
    }

    public void setPushCategoryMap(List<FeatureFlags.TransactionCategoryConfig> pushCategoryMap) {
      this.pushCategoryMapSet = true;
      this.pushCategoryMap = pushCategoryMap;
    }

    @Override
    public List<FeatureFlags.PushTypeConfig> getPushTypes()  {
      return pushTypes;
    }

    @Override
    public boolean isPushTypesChanged()  {
      return pushTypesSet;
    }

    public void setPushTypes(List<FeatureFlags.PushTypeConfig> pushTypes) {
      this.pushTypesSet = true;
      this.pushTypes = pushTypes;
    }

    @Override
    public FeatureFlags.NotificationSmartRepliesConfig getNotificationSmartReplies()  {
      return notificationSmartReplies;
    }

    @Override
    public boolean isNotificationSmartRepliesChanged()  {
      return notificationSmartRepliesSet;
    }

    public void setNotificationSmartReplies(FeatureFlags.NotificationSmartRepliesConfig notificationSmartReplies) {
      this.notificationSmartRepliesSet = true;
      this.notificationSmartReplies = notificationSmartReplies;
    }

    @Override
    public FeatureFlags.AuthFlowConfig getAuthFlow()  {
      return authFlow;
    }

    @Override
    public boolean isAuthFlowChanged()  {
      return authFlowSet;
    }

    public void setAuthFlow(FeatureFlags.AuthFlowConfig authFlow) {
      this.authFlowSet = true;
      this.authFlow = authFlow;
    }

    @Override
    public FeatureFlags.PlatesDto getPromo()  {
      return promo;
    }

    @Override
    public boolean isPromoChanged()  {
      return promoSet;
    }

    public void setPromo(FeatureFlags.PlatesDto promo) {
      this.promoSet = true;
      this.promo = promo;
    }

    @Override
    public FeatureFlags.ResourcesConfig getResources()  {
      return resources;
    }

    @Override
    public boolean isResourcesChanged()  {
      return resourcesSet;
    }

    public void setResources(FeatureFlags.ResourcesConfig resources) {
      this.resourcesSet = true;
      this.resources = resources;
    }

    @Override
    public List<FeatureFlags.EmojiconDto> getStickers()  {
      return stickers;
    }

    @Override
    public boolean isStickersChanged()  {
      return stickersSet;
    }

    public void setStickers(List<FeatureFlags.EmojiconDto> stickers) {
      this.stickersSet = true;
      this.stickers = stickers;
    }

    @Override
    public Boolean getUseCommonMailList()  {
      return useCommonMailList;
    }

    @Override
    public boolean isUseCommonMailListChanged()  {
      return useCommonMailListSet;
    }

    public void setUseCommonMailList(Boolean useCommonMailList) {
      this.useCommonMailListSet = true;
      this.useCommonMailList = useCommonMailList;
    }

    @Override
    public Boolean getUseReferenceTable()  {
      return useReferenceTable;
    }

    @Override
    public boolean isUseReferenceTableChanged()  {
      return useReferenceTableSet;
    }

    public void setUseReferenceTable(Boolean useReferenceTable) {
      this.useReferenceTableSet = true;
      this.useReferenceTable = useReferenceTable;
    }

    @Override
    public Boolean getUsingJsCalculatedHeight()  {
      return usingJsCalculatedHeight;
    }

    @Override
    public boolean isUsingJsCalculatedHeightChanged()  {
      return usingJsCalculatedHeightSet;
    }

    public void setUsingJsCalculatedHeight(Boolean usingJsCalculatedHeight) {
      this.usingJsCalculatedHeightSet = true;
      this.usingJsCalculatedHeight = usingJsCalculatedHeight;
    }

    @Override
    public String getRestoreAccessUrl()  {
      return restoreAccessUrl;
    }

    @Override
    public boolean isRestoreAccessUrlChanged()  {
      return restoreAccessUrlSet;
    }

    public void setRestoreAccessUrl(String restoreAccessUrl) {
      this.restoreAccessUrlSet = true;
      this.restoreAccessUrl = restoreAccessUrl;
    }

    @Override
    public String getCleanmasterUrl()  {
      return cleanmasterUrl;
    }

    @Override
    public boolean isCleanmasterUrlChanged()  {
      return cleanmasterUrlSet;
    }

    public void setCleanmasterUrl(String cleanmasterUrl) {
      this.cleanmasterUrlSet = true;
      this.cleanmasterUrl = cleanmasterUrl;
    }

    @Override
    public String getEulaUrl()  {
      return eulaUrl;
    }

    @Override
    public boolean isEulaUrlChanged()  {
      return eulaUrlSet;
    }

    public void setEulaUrl(String eulaUrl) {
      this.eulaUrlSet = true;
      this.eulaUrl = eulaUrl;
    }

    @Override
    public Boolean getAllowRegistrationsWithoutPhone()  {
      return allowRegistrationsWithoutPhone;
    }

    @Override
    public boolean isAllowRegistrationsWithoutPhoneChanged()  {
      return allowRegistrationsWithoutPhoneSet;
    }

    public void setAllowRegistrationsWithoutPhone(Boolean allowRegistrationsWithoutPhone) {
      this.allowRegistrationsWithoutPhoneSet = true;
      this.allowRegistrationsWithoutPhone = allowRegistrationsWithoutPhone;
    }

    @Override
    public Boolean getLightMode()  {
      return lightMode;
    }

    @Override
    public boolean isLightModeChanged()  {
      return lightModeSet;
    }

    public void setLightMode(Boolean lightMode) {
      this.lightModeSet = true;
      this.lightMode = lightMode;
    }

    @Override
    public Boolean getDisableServiceWorker()  {
      return disableServiceWorker;
    }

    @Override
    public boolean isDisableServiceWorkerChanged()  {
      return disableServiceWorkerSet;
    }

    public void setDisableServiceWorker(Boolean disableServiceWorker) {
      this.disableServiceWorkerSet = true;
      this.disableServiceWorker = disableServiceWorker;
    }

    @Override
    public Boolean getUnsubscribeEnabled()  {
      return unsubscribeEnabled;
    }

    @Override
    public boolean isUnsubscribeEnabledChanged()  {
      return unsubscribeEnabledSet;
    }

    public void setUnsubscribeEnabled(Boolean unsubscribeEnabled) {
      this.unsubscribeEnabledSet = true;
      this.unsubscribeEnabled = unsubscribeEnabled;
    }

    @Override
    public String getSecuritySettingsUrl()  {
      return securitySettingsUrl;
    }

    @Override
    public boolean isSecuritySettingsUrlChanged()  {
      return securitySettingsUrlSet;
    }

    public void setSecuritySettingsUrl(String securitySettingsUrl) {
      this.securitySettingsUrlSet = true;
      this.securitySettingsUrl = securitySettingsUrl;
    }

    @Override
    public String getSecuritySettingsDomains()  {
      return securitySettingsDomains;
    }

    @Override
    public boolean isSecuritySettingsDomainsChanged()  {
      return securitySettingsDomainsSet;
    }

    public void setSecuritySettingsDomains(String securitySettingsDomains) {
      this.securitySettingsDomainsSet = true;
      this.securitySettingsDomains = securitySettingsDomains;
    }

    @Override
    public Boolean getShowRemoveDialogInMailView()  {
      return showRemoveDialogInMailView;
    }

    @Override
    public boolean isShowRemoveDialogInMailViewChanged()  {
      return showRemoveDialogInMailViewSet;
    }

    public void setShowRemoveDialogInMailView(Boolean showRemoveDialogInMailView) {
      this.showRemoveDialogInMailViewSet = true;
      this.showRemoveDialogInMailView = showRemoveDialogInMailView;
    }

    @Override
    public Boolean getCounterBadgeEnabled()  {
      return counterBadgeEnabled;
    }

    @Override
    public boolean isCounterBadgeEnabledChanged()  {
      return counterBadgeEnabledSet;
    }

    public void setCounterBadgeEnabled(Boolean counterBadgeEnabled) {
      this.counterBadgeEnabledSet = true;
      this.counterBadgeEnabled = counterBadgeEnabled;
    }

    @Override
    public Boolean getSanitizeHtmlEnabled()  {
      return sanitizeHtmlEnabled;
    }

    @Override
    public boolean isSanitizeHtmlEnabledChanged()  {
      return sanitizeHtmlEnabledSet;
    }

    public void setSanitizeHtmlEnabled(Boolean sanitizeHtmlEnabled) {
      this.sanitizeHtmlEnabledSet = true;
      this.sanitizeHtmlEnabled = sanitizeHtmlEnabled;
    }

    @Override
    public Boolean getCheckFacebookInstalled()  {
      return checkFacebookInstalled;
    }

    @Override
    public boolean isCheckFacebookInstalledChanged()  {
      return checkFacebookInstalledSet;
    }

    public void setCheckFacebookInstalled(Boolean checkFacebookInstalled) {
      this.checkFacebookInstalledSet = true;
      this.checkFacebookInstalled = checkFacebookInstalled;
    }

    @Override
    public Boolean getDataAttributesExtractionEnabled()  {
      return dataAttributesExtractionEnabled;
    }

    @Override
    public boolean isDataAttributesExtractionEnabledChanged()  {
      return dataAttributesExtractionEnabledSet;
    }

    public void setDataAttributesExtractionEnabled(Boolean dataAttributesExtractionEnabled) {
      this.dataAttributesExtractionEnabledSet = true;
      this.dataAttributesExtractionEnabled = dataAttributesExtractionEnabled;
    }

    @Override
    public List<FeatureFlags.ReplacementRuleSource> getLinksReplacementRules()  {
      return linksReplacementRules;
    }

    @Override
    public boolean isLinksReplacementRulesChanged()  {
      return linksReplacementRulesSet;
    }

    public void setLinksReplacementRules(List<FeatureFlags.ReplacementRuleSource> linksReplacementRules) {
      this.linksReplacementRulesSet = true;
      this.linksReplacementRules = linksReplacementRules;
    }

    @Override
    public List<FeatureFlags.DeepLinkSource> getMailAppDeepLinks()  {
      return mailAppDeepLinks;
    }

    @Override
    public boolean isMailAppDeepLinksChanged()  {
      return mailAppDeepLinksSet;
    }

    public void setMailAppDeepLinks(List<FeatureFlags.DeepLinkSource> mailAppDeepLinks) {
      this.mailAppDeepLinksSet = true;
      this.mailAppDeepLinks = mailAppDeepLinks;
    }

    @Override
    public Boolean getAddContactFooterEnabled()  {
      return addContactFooterEnabled;
    }

    @Override
    public boolean isAddContactFooterEnabledChanged()  {
      return addContactFooterEnabledSet;
    }

    public void setAddContactFooterEnabled(Boolean addContactFooterEnabled) {
      this.addContactFooterEnabledSet = true;
      this.addContactFooterEnabled = addContactFooterEnabled;
    }

    @Override
    public Boolean getReadPushButtonShow()  {
      return readPushButtonShow;
    }

    @Override
    public boolean isReadPushButtonShowChanged()  {
      return readPushButtonShowSet;
    }

    public void setReadPushButtonShow(Boolean readPushButtonShow) {
      this.readPushButtonShowSet = true;
      this.readPushButtonShow = readPushButtonShow;
    }

    @Override
    public Boolean getPushActionIconAllowed()  {
      return pushActionIconAllowed;
    }

    @Override
    public boolean isPushActionIconAllowedChanged()  {
      return pushActionIconAllowedSet;
    }

    public void setPushActionIconAllowed(Boolean pushActionIconAllowed) {
      this.pushActionIconAllowedSet = true;
      this.pushActionIconAllowed = pushActionIconAllowed;
    }

    @Override
    public List<String> getTornadoApiRequests()  {
      return tornadoApiRequests;
    }

    @Override
    public boolean isTornadoApiRequestsChanged()  {
      return tornadoApiRequestsSet;
    }

    public void setTornadoApiRequests(List<String> tornadoApiRequests) {
      this.tornadoApiRequestsSet = true;
      this.tornadoApiRequests = tornadoApiRequests;
    }

    @Override
    public Boolean getLibverifyEnabled()  {
      return libverifyEnabled;
    }

    @Override
    public boolean isLibverifyEnabledChanged()  {
      return libverifyEnabledSet;
    }

    public void setLibverifyEnabled(Boolean libverifyEnabled) {
      this.libverifyEnabledSet = true;
      this.libverifyEnabled = libverifyEnabled;
    }

    @Override
    public Boolean getRecaptchaEnabled()  {
      return recaptchaEnabled;
    }

    @Override
    public boolean isRecaptchaEnabledChanged()  {
      return recaptchaEnabledSet;
    }

    public void setRecaptchaEnabled(Boolean recaptchaEnabled) {
      this.recaptchaEnabledSet = true;
      this.recaptchaEnabled = recaptchaEnabled;
    }

    @Override
    public Boolean getMsgBodyAdBlockEnabled()  {
      return msgBodyAdBlockEnabled;
    }

    @Override
    public boolean isMsgBodyAdBlockEnabledChanged()  {
      return msgBodyAdBlockEnabledSet;
    }

    public void setMsgBodyAdBlockEnabled(Boolean msgBodyAdBlockEnabled) {
      this.msgBodyAdBlockEnabledSet = true;
      this.msgBodyAdBlockEnabled = msgBodyAdBlockEnabled;
    }

    @Override
    public Integer getConnectionSamplingPeriodSeconds()  {
      return connectionSamplingPeriodSeconds;
    }

    @Override
    public boolean isConnectionSamplingPeriodSecondsChanged()  {
      return connectionSamplingPeriodSecondsSet;
    }

    public void setConnectionSamplingPeriodSeconds(Integer connectionSamplingPeriodSeconds) {
      this.connectionSamplingPeriodSecondsSet = true;
      this.connectionSamplingPeriodSeconds = connectionSamplingPeriodSeconds;
    }

    @Override
    public List<String> getSearchTransactionCategories()  {
      // Returns the fixed-size default until it is replaced. set() on it works and alters this
      // instance's list only, while add or remove throws UnsupportedOperationException.
      return searchTransactionCategories;
    }

    @Override
    public boolean isSearchTransactionCategoriesChanged()  {
      return searchTransactionCategoriesSet;
    }

    public void setSearchTransactionCategories(List<String> searchTransactionCategories) {
      this.searchTransactionCategoriesSet = true;
      // This is the usual way to change the category list, because the default can neither grow
      // nor shrink. The caller's list is stored without a copy.
      this.searchTransactionCategories = searchTransactionCategories;
    }

    @Override
    public List<String> getEnabledSounds()  {
      return enabledSounds;
    }

    @Override
    public boolean isEnabledSoundsChanged()  {
      return enabledSoundsSet;
    }

    public void setEnabledSounds(List<String> enabledSounds) {
      this.enabledSoundsSet = true;
      this.enabledSounds = enabledSounds;
    }

    @Override
    public Boolean getLogsInCrashReportEnabled()  {
      return logsInCrashReportEnabled;
    }

    @Override
    public boolean isLogsInCrashReportEnabledChanged()  {
      return logsInCrashReportEnabledSet;
    }

    public void setLogsInCrashReportEnabled(Boolean logsInCrashReportEnabled) {
      this.logsInCrashReportEnabledSet = true;
      this.logsInCrashReportEnabled = logsInCrashReportEnabled;
    }

    @Override
    public Boolean getUserDataRefreshEnabled()  {
      return userDataRefreshEnabled;
    }

    @Override
    public boolean isUserDataRefreshEnabledChanged()  {
      return userDataRefreshEnabledSet;
    }

    public void setUserDataRefreshEnabled(Boolean userDataRefreshEnabled) {
      this.userDataRefreshEnabledSet = true;
      this.userDataRefreshEnabled = userDataRefreshEnabled;
    }

    @Override
    public Boolean getSubmitFormEnabled()  {
      return submitFormEnabled;
    }

    @Override
    public boolean isSubmitFormEnabledChanged()  {
      return submitFormEnabledSet;
    }

    public void setSubmitFormEnabled(Boolean submitFormEnabled) {
      this.submitFormEnabledSet = true;
      this.submitFormEnabled = submitFormEnabled;
    }

    @Override
    public Boolean getSafetyVerificationEnabled()  {
      return safetyVerificationEnabled;
    }

    @Override
    public boolean isSafetyVerificationEnabledChanged()  {
      return safetyVerificationEnabledSet;
    }

    public void setSafetyVerificationEnabled(Boolean safetyVerificationEnabled) {
      this.safetyVerificationEnabledSet = true;
      this.safetyVerificationEnabled = safetyVerificationEnabled;
    }

    @Override
    public FeatureFlags.ChangeCategoryConfig getChangeCategory()  {
      return changeCategory;
    }

    @Override
    public boolean isChangeCategoryChanged()  {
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
    public boolean isScheduleChanged()  {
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
    public boolean isAppSyncChanged()  {
      return appSyncSet;
    }

    public void setAppSync(FeatureFlags.AppSyncConfig appSync) {
      this.appSyncSet = true;
      this.appSync = appSync;
    }

    @Override
    public List<String> getEnabledAssertions()  {
      return enabledAssertions;
    }

    @Override
    public boolean isEnabledAssertionsChanged()  {
      return enabledAssertionsSet;
    }

    public void setEnabledAssertions(List<String> enabledAssertions) {
      this.enabledAssertionsSet = true;
      this.enabledAssertions = enabledAssertions;
    }

    @Override
    public List<String> getNotificationsSettingsBackport()  {
      return notificationsSettingsBackport;
    }

    @Override
    public boolean isNotificationsSettingsBackportChanged()  {
      return notificationsSettingsBackportSet;
    }

    public void setNotificationsSettingsBackport(List<String> notificationsSettingsBackport) {
      this.notificationsSettingsBackportSet = true;
      this.notificationsSettingsBackport = notificationsSettingsBackport;
    }

    @Override
    public Boolean getShrinkEnabled()  {
      return shrinkEnabled;
    }

    @Override
    public boolean isShrinkEnabledChanged()  {
      return shrinkEnabledSet;
    }

    public void setShrinkEnabled(Boolean shrinkEnabled) {
      this.shrinkEnabledSet = true;
      this.shrinkEnabled = shrinkEnabled;
    }

    @Override
    public Boolean getRealSelectAllEnabled()  {
      return realSelectAllEnabled;
    }

    @Override
    public boolean isRealSelectAllEnabledChanged()  {
      return realSelectAllEnabledSet;
    }

    public void setRealSelectAllEnabled(Boolean realSelectAllEnabled) {
      this.realSelectAllEnabledSet = true;
      this.realSelectAllEnabled = realSelectAllEnabled;
    }

    @Override
    public Boolean getRealSelectAllEnabledInTrash()  {
      return realSelectAllEnabledInTrash;
    }

    @Override
    public boolean isRealSelectAllEnabledInTrashChanged()  {
      return realSelectAllEnabledInTrashSet;
    }

    public void setRealSelectAllEnabledInTrash(Boolean realSelectAllEnabledInTrash) {
      this.realSelectAllEnabledInTrashSet = true;
      this.realSelectAllEnabledInTrash = realSelectAllEnabledInTrash;
    }

    @Override
    public String getMinSupportedSbrowserVersion()  {
      return minSupportedSbrowserVersion;
    }

    @Override
    public boolean isMinSupportedSbrowserVersionChanged()  {
      return minSupportedSbrowserVersionSet;
    }

    public void setMinSupportedSbrowserVersion(String minSupportedSbrowserVersion) {
      this.minSupportedSbrowserVersionSet = true;
      this.minSupportedSbrowserVersion = minSupportedSbrowserVersion;
    }

    @Override
    public Boolean getCloudUploadEnabled()  {
      return cloudUploadEnabled;
    }

    @Override
    public boolean isCloudUploadEnabledChanged()  {
      return cloudUploadEnabledSet;
    }

    public void setCloudUploadEnabled(Boolean cloudUploadEnabled) {
      this.cloudUploadEnabledSet = true;
      this.cloudUploadEnabled = cloudUploadEnabled;
    }

    @Override
    public String getDkimWarning()  {
      return dkimWarning;
    }

    @Override
    public boolean isDkimWarningChanged()  {
      return dkimWarningSet;
    }

    public void setDkimWarning(String dkimWarning) {
      this.dkimWarningSet = true;
      this.dkimWarning = dkimWarning;
    }

    @Override
    public String getDefaultDkimMoreUrl()  {
      return defaultDkimMoreUrl;
    }

    @Override
    public boolean isDefaultDkimMoreUrlChanged()  {
      return defaultDkimMoreUrlSet;
    }

    public void setDefaultDkimMoreUrl(String defaultDkimMoreUrl) {
      this.defaultDkimMoreUrlSet = true;
      this.defaultDkimMoreUrl = defaultDkimMoreUrl;
    }

    @Override
    public Boolean getSmartReplyEnabled()  {
      return smartReplyEnabled;
    }

    @Override
    public boolean isSmartReplyEnabledChanged()  {
      return smartReplyEnabledSet;
    }

    public void setSmartReplyEnabled(Boolean smartReplyEnabled) {
      this.smartReplyEnabledSet = true;
      this.smartReplyEnabled = smartReplyEnabled;
    }

    @Override
    public Boolean getBackendQuoteEnabled()  {
      return backendQuoteEnabled;
    }

    @Override
    public boolean isBackendQuoteEnabledChanged()  {
      return backendQuoteEnabledSet;
    }

    public void setBackendQuoteEnabled(Boolean backendQuoteEnabled) {
      this.backendQuoteEnabledSet = true;
      this.backendQuoteEnabled = backendQuoteEnabled;
    }

    @Override
    public Integer getServerQuotationTrashold()  {
      return serverQuotationTrashold;
    }

    @Override
    public boolean isServerQuotationTrasholdChanged()  {
      return serverQuotationTrasholdSet;
    }

    public void setServerQuotationTrashold(Integer serverQuotationTrashold) {
      this.serverQuotationTrasholdSet = true;
      this.serverQuotationTrashold = serverQuotationTrashold;
    }

    @Override
    public Integer getDrawerScrollAngle()  {
      return drawerScrollAngle;
    }

    @Override
    public boolean isDrawerScrollAngleChanged()  {
      return drawerScrollAngleSet;
    }

    public void setDrawerScrollAngle(Integer drawerScrollAngle) {
      this.drawerScrollAngleSet = true;
      this.drawerScrollAngle = drawerScrollAngle;
    }

    @Override
    public Boolean getFirebasePerformanceEnabled()  {
      return firebasePerformanceEnabled;
    }

    @Override
    public boolean isFirebasePerformanceEnabledChanged()  {
      return firebasePerformanceEnabledSet;
    }

    public void setFirebasePerformanceEnabled(Boolean firebasePerformanceEnabled) {
      this.firebasePerformanceEnabledSet = true;
      this.firebasePerformanceEnabled = firebasePerformanceEnabled;
    }

    @Override
    public Boolean getAuthTypePreferenceEnabled()  {
      return authTypePreferenceEnabled;
    }

    @Override
    public boolean isAuthTypePreferenceEnabledChanged()  {
      return authTypePreferenceEnabledSet;
    }

    public void setAuthTypePreferenceEnabled(Boolean authTypePreferenceEnabled) {
      this.authTypePreferenceEnabledSet = true;
      this.authTypePreferenceEnabled = authTypePreferenceEnabled;
    }

    @Override
    public Boolean getSanitizeCookieRedirectEnabled()  {
      return sanitizeCookieRedirectEnabled;
    }

    @Override
    public boolean isSanitizeCookieRedirectEnabledChanged()  {
      return sanitizeCookieRedirectEnabledSet;
    }

    public void setSanitizeCookieRedirectEnabled(Boolean sanitizeCookieRedirectEnabled) {
      this.sanitizeCookieRedirectEnabledSet = true;
      this.sanitizeCookieRedirectEnabled = sanitizeCookieRedirectEnabled;
    }

    @Override
    public Boolean getPersonalDataProcessingDenialVisible()  {
      return personalDataProcessingDenialVisible;
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisibleChanged()  {
      return personalDataProcessingDenialVisibleSet;
    }

    public void setPersonalDataProcessingDenialVisible(Boolean personalDataProcessingDenialVisible) {
      this.personalDataProcessingDenialVisibleSet = true;
      this.personalDataProcessingDenialVisible = personalDataProcessingDenialVisible;
    }

    @Override
    public List<FeatureFlags.AdSlotConfig> getAppWallSections()  {
      return appWallSections;
    }

    @Override
    public boolean isAppWallSectionsChanged()  {
      return appWallSectionsSet;
    }

    public void setAppWallSections(List<FeatureFlags.AdSlotConfig> appWallSections) {
      this.appWallSectionsSet = true;
      this.appWallSections = appWallSections;
    }

    @Override
    public FeatureFlags.LicenseAgreementConfig getLicenseAgreement()  {
      return licenseAgreement;
    }

    @Override
    public boolean isLicenseAgreementChanged()  {
      return licenseAgreementSet;
    }

    public void setLicenseAgreement(FeatureFlags.LicenseAgreementConfig licenseAgreement) {
      this.licenseAgreementSet = true;
      this.licenseAgreement = licenseAgreement;
    }

    @Override
    public Integer getOutDatePeriod()  {
      return outDatePeriod;
    }

    @Override
    public boolean isOutDatePeriodChanged()  {
      return outDatePeriodSet;
    }

    public void setOutDatePeriod(Integer outDatePeriod) {
      this.outDatePeriodSet = true;
      this.outDatePeriod = outDatePeriod;
    }

    @Override
    public Integer getGlideCacheSizeKb()  {
      return glideCacheSizeKb;
    }

    @Override
    public boolean isGlideCacheSizeKbChanged()  {
      return glideCacheSizeKbSet;
    }

    public void setGlideCacheSizeKb(Integer glideCacheSizeKb) {
      this.glideCacheSizeKbSet = true;
      this.glideCacheSizeKb = glideCacheSizeKb;
    }

    @Override
    public Long getSendingOutdatePeriodS()  {
      return sendingOutdatePeriodS;
    }

    @Override
    public boolean isSendingOutdatePeriodSChanged()  {
      return sendingOutdatePeriodSSet;
    }

    public void setSendingOutdatePeriodS(Long sendingOutdatePeriodS) {
      this.sendingOutdatePeriodSSet = true;
      this.sendingOutdatePeriodS = sendingOutdatePeriodS;
    }

    @Override
    public Integer getDefaultPoorBandwidth()  {
      return defaultPoorBandwidth;
    }

    @Override
    public boolean isDefaultPoorBandwidthChanged()  {
      return defaultPoorBandwidthSet;
    }

    public void setDefaultPoorBandwidth(Integer defaultPoorBandwidth) {
      this.defaultPoorBandwidthSet = true;
      this.defaultPoorBandwidth = defaultPoorBandwidth;
    }

    @Override
    public Integer getDefaultModerateBandwidth()  {
      return defaultModerateBandwidth;
    }

    @Override
    public boolean isDefaultModerateBandwidthChanged()  {
      return defaultModerateBandwidthSet;
    }

    public void setDefaultModerateBandwidth(Integer defaultModerateBandwidth) {
      this.defaultModerateBandwidthSet = true;
      this.defaultModerateBandwidth = defaultModerateBandwidth;
    }

    @Override
    public Integer getDefaultGoodBandwidth()  {
      return defaultGoodBandwidth;
    }

    @Override
    public boolean isDefaultGoodBandwidthChanged()  {
      return defaultGoodBandwidthSet;
    }

    public void setDefaultGoodBandwidth(Integer defaultGoodBandwidth) {
      this.defaultGoodBandwidthSet = true;
      this.defaultGoodBandwidth = defaultGoodBandwidth;
    }

    @Override
    public Integer getLocalPushPollingPeriod()  {
      return localPushPollingPeriod;
    }

    @Override
    public boolean isLocalPushPollingPeriodChanged()  {
      return localPushPollingPeriodSet;
    }

    public void setLocalPushPollingPeriod(Integer localPushPollingPeriod) {
      this.localPushPollingPeriodSet = true;
      this.localPushPollingPeriod = localPushPollingPeriod;
    }

    @Override
    public String getAllowedAdsManagement()  {
      return allowedAdsManagement;
    }

    @Override
    public boolean isAllowedAdsManagementChanged()  {
      return allowedAdsManagementSet;
    }

    public void setAllowedAdsManagement(String allowedAdsManagement) {
      this.allowedAdsManagementSet = true;
      this.allowedAdsManagement = allowedAdsManagement;
    }

    @Override
    public List<String> getAdsSubscriptions()  {
      return adsSubscriptions;
    }

    @Override
    public boolean isAdsSubscriptionsChanged()  {
      return adsSubscriptionsSet;
    }

    public void setAdsSubscriptions(List<String> adsSubscriptions) {
      this.adsSubscriptionsSet = true;
      this.adsSubscriptions = adsSubscriptions;
    }

    @Override
    public FeatureFlags.AmpSettingsConfig getAmpSettings()  {
      return ampSettings;
    }

    @Override
    public boolean isAmpSettingsChanged()  {
      return ampSettingsSet;
    }

    public void setAmpSettings(FeatureFlags.AmpSettingsConfig ampSettings) {
      this.ampSettingsSet = true;
      this.ampSettings = ampSettings;
    }

    @Override
    public Boolean getWebviewMixedSourcesEnabled()  {
      return webviewMixedSourcesEnabled;
    }

    @Override
    public boolean isWebviewMixedSourcesEnabledChanged()  {
      return webviewMixedSourcesEnabledSet;
    }

    public void setWebviewMixedSourcesEnabled(Boolean webviewMixedSourcesEnabled) {
      this.webviewMixedSourcesEnabledSet = true;
      this.webviewMixedSourcesEnabled = webviewMixedSourcesEnabled;
    }

    @Override
    public Boolean getMoneyTransferEnabled()  {
      return moneyTransferEnabled;
    }

    @Override
    public boolean isMoneyTransferEnabledChanged()  {
      return moneyTransferEnabledSet;
    }

    public void setMoneyTransferEnabled(Boolean moneyTransferEnabled) {
      this.moneyTransferEnabledSet = true;
      this.moneyTransferEnabled = moneyTransferEnabled;
    }

    @Override
    public Boolean getRadarsEnabled()  {
      return radarsEnabled;
    }

    @Override
    public boolean isRadarsEnabledChanged()  {
      return radarsEnabledSet;
    }

    public void setRadarsEnabled(Boolean radarsEnabled) {
      this.radarsEnabledSet = true;
      this.radarsEnabled = radarsEnabled;
    }

    @Override
    public List<String> getAdDomains()  {
      return adDomains;
    }

    @Override
    public boolean isAdDomainsChanged()  {
      return adDomainsSet;
    }

    public void setAdDomains(List<String> adDomains) {
      this.adDomainsSet = true;
      this.adDomains = adDomains;
    }

    @Override
    public Boolean getShopfullyEnabled()  {
      return shopfullyEnabled;
    }

    @Override
    public boolean isShopfullyEnabledChanged()  {
      return shopfullyEnabledSet;
    }

    public void setShopfullyEnabled(Boolean shopfullyEnabled) {
      this.shopfullyEnabledSet = true;
      this.shopfullyEnabled = shopfullyEnabled;
    }

    @Override
    public List<String> getDomainsForVirgilioApi()  {
      return domainsForVirgilioApi;
    }

    @Override
    public boolean isDomainsForVirgilioApiChanged()  {
      return domainsForVirgilioApiSet;
    }

    public void setDomainsForVirgilioApi(List<String> domainsForVirgilioApi) {
      this.domainsForVirgilioApiSet = true;
      this.domainsForVirgilioApi = domainsForVirgilioApi;
    }

    @Override
    public List<String> getDomainsForLiberoApi()  {
      return domainsForLiberoApi;
    }

    @Override
    public boolean isDomainsForLiberoApiChanged()  {
      return domainsForLiberoApiSet;
    }

    public void setDomainsForLiberoApi(List<String> domainsForLiberoApi) {
      this.domainsForLiberoApiSet = true;
      this.domainsForLiberoApi = domainsForLiberoApi;
    }

    @Override
    public List<FeatureFlags.ContentGroupConfig> getDistributorAnchores()  {
      return distributorAnchores;
    }

    @Override
    public boolean isDistributorAnchoresChanged()  {
      return distributorAnchoresSet;
    }

    public void setDistributorAnchores(List<FeatureFlags.ContentGroupConfig> distributorAnchores) {
      this.distributorAnchoresSet = true;
      this.distributorAnchores = distributorAnchores;
    }

    @Override
    public FeatureFlags.OauthButtonConfig getOauthButton()  {
      return oauthButton;
    }

    @Override
    public boolean isOauthButtonChanged()  {
      return oauthButtonSet;
    }

    public void setOauthButton(FeatureFlags.OauthButtonConfig oauthButton) {
      this.oauthButtonSet = true;
      this.oauthButton = oauthButton;
    }

    @Override
    public FeatureFlags.MetaSource getMetathreads()  {
      return metathreads;
    }

    @Override
    public boolean isMetathreadsChanged()  {
      return metathreadsSet;
    }

    public void setMetathreads(FeatureFlags.MetaSource metathreads) {
      this.metathreadsSet = true;
      this.metathreads = metathreads;
    }

    @Override
    public FeatureFlags.MassOperationsConfig getMassOperations()  {
      return massOperations;
    }

    @Override
    public boolean isMassOperationsChanged()  {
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
    public boolean isMassOperationsAnyFolderChanged()  {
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
    public boolean isMassOperationsSearchChanged()  {
      return massOperationsSearchSet;
    }

    public void setMassOperationsSearch(FeatureFlags.MassOperationsSearchConfig massOperationsSearch) {
      this.massOperationsSearchSet = true;
      this.massOperationsSearch = massOperationsSearch;
    }

    @Override
    public Boolean getRemoveAfterSpamEnabled()  {
      return removeAfterSpamEnabled;
    }

    @Override
    public boolean isRemoveAfterSpamEnabledChanged()  {
      return removeAfterSpamEnabledSet;
    }

    public void setRemoveAfterSpamEnabled(Boolean removeAfterSpamEnabled) {
      this.removeAfterSpamEnabledSet = true;
      this.removeAfterSpamEnabled = removeAfterSpamEnabled;
    }

    @Override
    public Boolean getRemoveAfterSpamGrantedByDefault()  {
      return removeAfterSpamGrantedByDefault;
    }

    @Override
    public boolean isRemoveAfterSpamGrantedByDefaultChanged()  {
      return removeAfterSpamGrantedByDefaultSet;
    }

    public void setRemoveAfterSpamGrantedByDefault(Boolean removeAfterSpamGrantedByDefault) {
      this.removeAfterSpamGrantedByDefaultSet = true;
      this.removeAfterSpamGrantedByDefault = removeAfterSpamGrantedByDefault;
    }

    @Override
    public Boolean getRemoveAfterSpamNewslettersOnly()  {
      return removeAfterSpamNewslettersOnly;
    }

    @Override
    public boolean isRemoveAfterSpamNewslettersOnlyChanged()  {
      return removeAfterSpamNewslettersOnlySet;
    }

    public void setRemoveAfterSpamNewslettersOnly(Boolean removeAfterSpamNewslettersOnly) {
      this.removeAfterSpamNewslettersOnlySet = true;
      this.removeAfterSpamNewslettersOnly = removeAfterSpamNewslettersOnly;
    }

    @Override
    public FeatureFlags.EditModeTutorialConfig getEditModeTutorial()  {
      return editModeTutorial;
    }

    @Override
    public boolean isEditModeTutorialChanged()  {
      return editModeTutorialSet;
    }

    public void setEditModeTutorial(FeatureFlags.EditModeTutorialConfig editModeTutorial) {
      this.editModeTutorialSet = true;
      this.editModeTutorial = editModeTutorial;
    }

    @Override
    public String getImapRedirect()  {
      return imapRedirect;
    }

    @Override
    public boolean isImapRedirectChanged()  {
      return imapRedirectSet;
    }

    public void setImapRedirect(String imapRedirect) {
      this.imapRedirectSet = true;
      this.imapRedirect = imapRedirect;
    }

    @Override
    public Boolean getShowCalendarThumbnailHtml()  {
      return showCalendarThumbnailHtml;
    }

    @Override
    public boolean isShowCalendarThumbnailHtmlChanged()  {
      return showCalendarThumbnailHtmlSet;
    }

    public void setShowCalendarThumbnailHtml(Boolean showCalendarThumbnailHtml) {
      this.showCalendarThumbnailHtmlSet = true;
      this.showCalendarThumbnailHtml = showCalendarThumbnailHtml;
    }

    @Override
    public Boolean getRequestPhonePermissions()  {
      return requestPhonePermissions;
    }

    @Override
    public boolean isRequestPhonePermissionsChanged()  {
      return requestPhonePermissionsSet;
    }

    public void setRequestPhonePermissions(Boolean requestPhonePermissions) {
      this.requestPhonePermissionsSet = true;
      this.requestPhonePermissions = requestPhonePermissions;
    }

    @Override
    public String getThreadViewActionsMode()  {
      return threadViewActionsMode;
    }

    @Override
    public boolean isThreadViewActionsModeChanged()  {
      return threadViewActionsModeSet;
    }

    public void setThreadViewActionsMode(String threadViewActionsMode) {
      this.threadViewActionsModeSet = true;
      this.threadViewActionsMode = threadViewActionsMode;
    }

    @Override
    public FeatureFlags.HighlightsConfig getHighlights()  {
      return highlights;
    }

    @Override
    public boolean isHighlightsChanged()  {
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
    public boolean isBarActionsChanged()  {
      return barActionsSet;
    }

    public void setBarActions(FeatureFlags.BarActionsConfig barActions) {
      this.barActionsSet = true;
      this.barActions = barActions;
    }

    @Override
    public FeatureFlags.QuickActionsDto getQuickActionsTutorial()  {
      return quickActionsTutorial;
    }

    @Override
    public boolean isQuickActionsTutorialChanged()  {
      return quickActionsTutorialSet;
    }

    public void setQuickActionsTutorial(FeatureFlags.QuickActionsDto quickActionsTutorial) {
      this.quickActionsTutorialSet = true;
      this.quickActionsTutorial = quickActionsTutorial;
    }

    @Override
    public List<String> getSendHttpRequestFilters()  {
      return sendHttpRequestFilters;
    }

    @Override
    public boolean isSendHttpRequestFiltersChanged()  {
      return sendHttpRequestFiltersSet;
    }

    public void setSendHttpRequestFilters(List<String> sendHttpRequestFilters) {
      this.sendHttpRequestFiltersSet = true;
      this.sendHttpRequestFilters = sendHttpRequestFilters;
    }

    @Override
    public Boolean getNotificationFilterEnabled()  {
      return notificationFilterEnabled;
    }

    @Override
    public boolean isNotificationFilterEnabledChanged()  {
      return notificationFilterEnabledSet;
    }

    public void setNotificationFilterEnabled(Boolean notificationFilterEnabled) {
      this.notificationFilterEnabledSet = true;
      this.notificationFilterEnabled = notificationFilterEnabled;
    }

    @Override
    public Integer getShrinkAttachmentsLimitSizeMb()  {
      return shrinkAttachmentsLimitSizeMb;
    }

    @Override
    public boolean isShrinkAttachmentsLimitSizeMbChanged()  {
      return shrinkAttachmentsLimitSizeMbSet;
    }

    public void setShrinkAttachmentsLimitSizeMb(Integer shrinkAttachmentsLimitSizeMb) {
      this.shrinkAttachmentsLimitSizeMbSet = true;
      this.shrinkAttachmentsLimitSizeMb = shrinkAttachmentsLimitSizeMb;
    }

    @Override
    public Integer getPrefetchAttachmentsLimitSizeMb()  {
      return prefetchAttachmentsLimitSizeMb;
    }

    @Override
    public boolean isPrefetchAttachmentsLimitSizeMbChanged()  {
      return prefetchAttachmentsLimitSizeMbSet;
    }

    public void setPrefetchAttachmentsLimitSizeMb(Integer prefetchAttachmentsLimitSizeMb) {
      this.prefetchAttachmentsLimitSizeMbSet = true;
      this.prefetchAttachmentsLimitSizeMb = prefetchAttachmentsLimitSizeMb;
    }

    @Override
    public Integer getShrinkSoftModePeriodInDays()  {
      return shrinkSoftModePeriodInDays;
    }

    @Override
    public boolean isShrinkSoftModePeriodInDaysChanged()  {
      return shrinkSoftModePeriodInDaysSet;
    }

    public void setShrinkSoftModePeriodInDays(Integer shrinkSoftModePeriodInDays) {
      this.shrinkSoftModePeriodInDaysSet = true;
      this.shrinkSoftModePeriodInDays = shrinkSoftModePeriodInDays;
    }

    @Override
    public Boolean getMailCloudSectionEnabled()  {
      return mailCloudSectionEnabled;
    }

    @Override
    public boolean isMailCloudSectionEnabledChanged()  {
      return mailCloudSectionEnabledSet;
    }

    public void setMailCloudSectionEnabled(Boolean mailCloudSectionEnabled) {
      this.mailCloudSectionEnabledSet = true;
      this.mailCloudSectionEnabled = mailCloudSectionEnabled;
    }

    @Override
    public Integer getCloudSpaceSyncPeriodInSeconds()  {
      return cloudSpaceSyncPeriodInSeconds;
    }

    @Override
    public boolean isCloudSpaceSyncPeriodInSecondsChanged()  {
      return cloudSpaceSyncPeriodInSecondsSet;
    }

    public void setCloudSpaceSyncPeriodInSeconds(Integer cloudSpaceSyncPeriodInSeconds) {
      this.cloudSpaceSyncPeriodInSecondsSet = true;
      this.cloudSpaceSyncPeriodInSeconds = cloudSpaceSyncPeriodInSeconds;
    }

    @Override
    public FeatureFlags.NotificationFilterPromoConfig getNotificationFilterPromo()  {
      return notificationFilterPromo;
    }

    @Override
    public boolean isNotificationFilterPromoChanged()  {
      return notificationFilterPromoSet;
    }

    public void setNotificationFilterPromo(FeatureFlags.NotificationFilterPromoConfig notificationFilterPromo) {
      this.notificationFilterPromoSet = true;
      this.notificationFilterPromo = notificationFilterPromo;
    }

    @Override
    public Boolean getLibverifyPushesPassEnabled()  {
      return libverifyPushesPassEnabled;
    }

    @Override
    public boolean isLibverifyPushesPassEnabledChanged()  {
      return libverifyPushesPassEnabledSet;
    }

    public void setLibverifyPushesPassEnabled(Boolean libverifyPushesPassEnabled) {
      this.libverifyPushesPassEnabledSet = true;
      this.libverifyPushesPassEnabled = libverifyPushesPassEnabled;
    }

    @Override
    public FeatureFlags.ImportantLetterReminderConfig getImportantLetterReminder()  {
      return importantLetterReminder;
    }

    @Override
    public boolean isImportantLetterReminderChanged()  {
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
    public boolean isMenuItemPromoChanged()  {
      return menuItemPromoSet;
    }

    public void setMenuItemPromo(FeatureFlags.MenuItemPromoConfig menuItemPromo) {
      this.menuItemPromoSet = true;
      this.menuItemPromo = menuItemPromo;
    }

    @Override
    public List<FeatureFlags.PackageCheckSource> getInstalledPackages()  {
      return installedPackages;
    }

    @Override
    public boolean isInstalledPackagesChanged()  {
      return installedPackagesSet;
    }

    public void setInstalledPackages(List<FeatureFlags.PackageCheckSource> installedPackages) {
      this.installedPackagesSet = true;
      this.installedPackages = installedPackages;
    }

    @Override
    public FeatureFlags.BonusOfflineConfig getBonusOffline()  {
      return bonusOffline;
    }

    @Override
    public boolean isBonusOfflineChanged()  {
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
    public boolean isAppUpdateChanged()  {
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
    public boolean isWelcomeLoginScreenChanged()  {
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
      // setWebviewEvent still receives fields it left unset.
      webviewEvent.mergeFrom(src.getWebviewEvent());

      // SearchSettings.mergeFrom recurses in turn into its snackbar block. A source's snackbar
      // text can therefore fill in here even when subject was already set locally.
      messageFromShortcutConfig.mergeFrom(src.getMessageFromShortcutConfig());

      // The list reference is taken from src, so afterwards both configs point at the same list
      // object.
      if (!loginSuggestedDomainsSet && src.isLoginSuggestedDomainsChanged()) {
        // setLoginSuggestedDomains also raises the local flag. A config merged later cannot
        // replace this list, while a config that merges from this one receives it as explicit.
        setLoginSuggestedDomains(src.getLoginSuggestedDomains());
      }

      // A nested merge. When both objects are still at their defaults nothing is copied, because
      // all of the source's flags are false.
      prebid.mergeFrom(src.getPrebid());

      if (!okHttpNetworkServiceEnabledSet && src.isOkHttpNetworkServiceEnabledChanged()) {
        // The getter returns a Boolean, so a null stored in src is copied as null and still marks
        // the field as set.
        setOkHttpNetworkServiceEnabled(src.getOkHttpNetworkServiceEnabled());
      }

      if (!okHttpPingIntervalSet && src.isOkHttpPingIntervalChanged()) {
        // Copies a Long reference. Long is immutable, so the two configs cannot change each
        // other's value through it.
        setOkHttpPingInterval(src.getOkHttpPingInterval());
      }

      if (!requestDurationAnalyticsEnabledSet && src.isRequestDurationAnalyticsEnabledChanged()) {
        setRequestDurationAnalyticsEnabled(src.getRequestDurationAnalyticsEnabled());
      }

      if (!crashlyticsEnabledSet && src.isCrashlyticsEnabledChanged()) {
        setCrashlyticsEnabled(src.getCrashlyticsEnabled());
      }

      if (!batchPrefetchEnabledSet && src.isBatchPrefetchEnabledChanged()) {
        setBatchPrefetchEnabled(src.getBatchPrefetchEnabled());
      }

      if (!enableSystemUseragentUpdateSet && src.isEnableSystemUseragentUpdateChanged()) {
        // Example: the target has its default true, unset, and the source explicitly set false.
        // The condition holds, so the target becomes false and set, and later sources can no
        // longer turn it back on.
        setEnableSystemUseragentUpdate(src.getEnableSystemUseragentUpdate());
      }

      if (!movePushProcessingEnabledSet && src.isMovePushProcessingEnabledChanged()) {
        setMovePushProcessingEnabled(src.getMovePushProcessingEnabled());
      }

      // LinkSettings.mergeFrom fills its three fields separately, so the pattern can come from one
      // source and the API URL from another.
      clicker.mergeFrom(src.getClicker());

      // ScheduleSettings.mergeFrom copies timePoints as a whole list reference while its other
      // fields fill in one by one.
      restoreAuthFlow.mergeFrom(src.getRestoreAuthFlow());

      if (!betaChannelEnabledSet && src.isBetaChannelEnabledChanged()) {
        setBetaChannelEnabled(src.getBetaChannelEnabled());
      }

      if (!payFromLetterPlatesSet && src.isPayFromLetterPlatesChanged()) {
        setPayFromLetterPlates(src.getPayFromLetterPlates());
      }

      if (!gibddPlateSkinSet && src.isGibddPlateSkinChanged()) {
        // The source's string arrives with the set flag raised, even when it equals this default.
        setGibddPlateSkin(src.getGibddPlateSkin());
      }

      if (!jsonnameSet && src.isJsonnameChanged()) {
        setJsonname(src.getJsonname());
      }

      if (!trustedUrlsSet && src.isTrustedUrlsChanged()) {
        // The map reference is shared afterwards. A put through either config's getTrustedUrls
        // appears in both.
        setTrustedUrls(src.getTrustedUrls());
      }

      if (!trustedUrlsLoadingViewEnabledSet && src.isTrustedUrlsLoadingViewEnabledChanged()) {
        setTrustedUrlsLoadingViewEnabled(src.getTrustedUrlsLoadingViewEnabled());
      }

      if (!pushCategoryMapSet && src.isPushCategoryMapChanged()) {
        setPushCategoryMap(src.getPushCategoryMap());
      }

      if (!pushTypesSet && src.isPushTypesChanged()) {
        setPushTypes(src.getPushTypes());
      }

      // The ordering of these calls carries no dependency. Each field is independent, so the order
      // only matters for side effects inside nested mergeFrom implementations.
      notificationSmartReplies.mergeFrom(src.getNotificationSmartReplies());

      // Descends into LoginSettings. That in turn recurses into its two-step, smartlock and
      // account-manager blocks, and the two-step block recurses once more into its view config.
      authFlow.mergeFrom(src.getAuthFlow());

      // AccountSettings copies its rule and plate lists whole, so individual plates never mix
      // between configs.
      promo.mergeFrom(src.getPromo());

      // AttachmentSettings fills its flag and its two lists separately, each list as a single
      // reference.
      resources.mergeFrom(src.getResources());

      if (!stickersSet && src.isStickersChanged()) {
        setStickers(src.getStickers());
      }

      if (!useCommonMailListSet && src.isUseCommonMailListChanged()) {
        setUseCommonMailList(src.getUseCommonMailList());
      }

      if (!useReferenceTableSet && src.isUseReferenceTableChanged()) {
        setUseReferenceTable(src.getUseReferenceTable());
      }

      if (!usingJsCalculatedHeightSet && src.isUsingJsCalculatedHeightChanged()) {
        setUsingJsCalculatedHeight(src.getUsingJsCalculatedHeight());
      }

      if (!restoreAccessUrlSet && src.isRestoreAccessUrlChanged()) {
        setRestoreAccessUrl(src.getRestoreAccessUrl());
      }

      if (!cleanmasterUrlSet && src.isCleanmasterUrlChanged()) {
        setCleanmasterUrl(src.getCleanmasterUrl());
      }

      if (!eulaUrlSet && src.isEulaUrlChanged()) {
        setEulaUrl(src.getEulaUrl());
      }

      if (!allowRegistrationsWithoutPhoneSet && src.isAllowRegistrationsWithoutPhoneChanged()) {
        setAllowRegistrationsWithoutPhone(src.getAllowRegistrationsWithoutPhone());
      }

      if (!lightModeSet && src.isLightModeChanged()) {
        setLightMode(src.getLightMode());
      }

      if (!disableServiceWorkerSet && src.isDisableServiceWorkerChanged()) {
        setDisableServiceWorker(src.getDisableServiceWorker());
      }

      if (!unsubscribeEnabledSet && src.isUnsubscribeEnabledChanged()) {
        setUnsubscribeEnabled(src.getUnsubscribeEnabled());
      }

      if (!securitySettingsUrlSet && src.isSecuritySettingsUrlChanged()) {
        setSecuritySettingsUrl(src.getSecuritySettingsUrl());
      }

      if (!securitySettingsDomainsSet && src.isSecuritySettingsDomainsChanged()) {
        // The source's pattern string is copied verbatim. No regex compilation or validation
        // happens here, so a malformed pattern only shows up where it is later compiled.
        setSecuritySettingsDomains(src.getSecuritySettingsDomains());
      }

      if (!showRemoveDialogInMailViewSet && src.isShowRemoveDialogInMailViewChanged()) {
        setShowRemoveDialogInMailView(src.getShowRemoveDialogInMailView());
      }

      if (!counterBadgeEnabledSet && src.isCounterBadgeEnabledChanged()) {
        setCounterBadgeEnabled(src.getCounterBadgeEnabled());
      }

      if (!sanitizeHtmlEnabledSet && src.isSanitizeHtmlEnabledChanged()) {
        setSanitizeHtmlEnabled(src.getSanitizeHtmlEnabled());
      }

      if (!checkFacebookInstalledSet && src.isCheckFacebookInstalledChanged()) {
        setCheckFacebookInstalled(src.getCheckFacebookInstalled());
      }

      if (!dataAttributesExtractionEnabledSet && src.isDataAttributesExtractionEnabledChanged()) {
        setDataAttributesExtractionEnabled(src.getDataAttributesExtractionEnabled());
      }

      if (!linksReplacementRulesSet && src.isLinksReplacementRulesChanged()) {
        // The rule objects inside the list are shared with the source, not duplicated.
        setLinksReplacementRules(src.getLinksReplacementRules());
      }

      if (!mailAppDeepLinksSet && src.isMailAppDeepLinksChanged()) {
        setMailAppDeepLinks(src.getMailAppDeepLinks());
      }

      if (!addContactFooterEnabledSet && src.isAddContactFooterEnabledChanged()) {
        setAddContactFooterEnabled(src.getAddContactFooterEnabled());
      }

      if (!readPushButtonShowSet && src.isReadPushButtonShowChanged()) {
        setReadPushButtonShow(src.getReadPushButtonShow());
      }

      if (!pushActionIconAllowedSet && src.isPushActionIconAllowedChanged()) {
        setPushActionIconAllowed(src.getPushActionIconAllowed());
      }

      if (!tornadoApiRequestsSet && src.isTornadoApiRequestsChanged()) {
        setTornadoApiRequests(src.getTornadoApiRequests());
      }

      if (!libverifyEnabledSet && src.isLibverifyEnabledChanged()) {
        setLibverifyEnabled(src.getLibverifyEnabled());
      }

      if (!recaptchaEnabledSet && src.isRecaptchaEnabledChanged()) {
        setRecaptchaEnabled(src.getRecaptchaEnabled());
      }

      if (!msgBodyAdBlockEnabledSet && src.isMsgBodyAdBlockEnabledChanged()) {
        setMsgBodyAdBlockEnabled(src.getMsgBodyAdBlockEnabled());
      }

      if (!connectionSamplingPeriodSecondsSet && src.isConnectionSamplingPeriodSecondsChanged()) {
        setConnectionSamplingPeriodSeconds(src.getConnectionSamplingPeriodSeconds());
      }

      if (!searchTransactionCategoriesSet && src.isSearchTransactionCategoriesChanged()) {
        // Replaces the six-name fixed-size default with the source's list reference, which may
        // itself be mutable or not.
        setSearchTransactionCategories(src.getSearchTransactionCategories());
      }

      if (!enabledSoundsSet && src.isEnabledSoundsChanged()) {
        setEnabledSounds(src.getEnabledSounds());
      }

      if (!logsInCrashReportEnabledSet && src.isLogsInCrashReportEnabledChanged()) {
        setLogsInCrashReportEnabled(src.getLogsInCrashReportEnabled());
      }

      if (!userDataRefreshEnabledSet && src.isUserDataRefreshEnabledChanged()) {
        setUserDataRefreshEnabled(src.getUserDataRefreshEnabled());
      }

      if (!submitFormEnabledSet && src.isSubmitFormEnabledChanged()) {
        setSubmitFormEnabled(src.getSubmitFormEnabled());
      }

      if (!safetyVerificationEnabledSet && src.isSafetyVerificationEnabledChanged()) {
        setSafetyVerificationEnabled(src.getSafetyVerificationEnabled());
      }

      // InboxSettings.mergeFrom fills its three lists and one flag independently.
      changeCategory.mergeFrom(src.getChangeCategory());

      schedule.mergeFrom(src.getSchedule());

      appSync.mergeFrom(src.getAppSync());

      if (!enabledAssertionsSet && src.isEnabledAssertionsChanged()) {
        setEnabledAssertions(src.getEnabledAssertions());
      }

      if (!notificationsSettingsBackportSet && src.isNotificationsSettingsBackportChanged()) {
        setNotificationsSettingsBackport(src.getNotificationsSettingsBackport());
      }

      if (!shrinkEnabledSet && src.isShrinkEnabledChanged()) {
        setShrinkEnabled(src.getShrinkEnabled());
      }

      if (!realSelectAllEnabledSet && src.isRealSelectAllEnabledChanged()) {
        setRealSelectAllEnabled(src.getRealSelectAllEnabled());
      }

      if (!realSelectAllEnabledInTrashSet && src.isRealSelectAllEnabledInTrashChanged()) {
        setRealSelectAllEnabledInTrash(src.getRealSelectAllEnabledInTrash());
      }

      if (!minSupportedSbrowserVersionSet && src.isMinSupportedSbrowserVersionChanged()) {
        setMinSupportedSbrowserVersion(src.getMinSupportedSbrowserVersion());
      }

      if (!cloudUploadEnabledSet && src.isCloudUploadEnabledChanged()) {
        setCloudUploadEnabled(src.getCloudUploadEnabled());
      }

      if (!dkimWarningSet && src.isDkimWarningChanged()) {
        setDkimWarning(src.getDkimWarning());
      }

      if (!defaultDkimMoreUrlSet && src.isDefaultDkimMoreUrlChanged()) {
        setDefaultDkimMoreUrl(src.getDefaultDkimMoreUrl());
      }

      if (!smartReplyEnabledSet && src.isSmartReplyEnabledChanged()) {
        setSmartReplyEnabled(src.getSmartReplyEnabled());
      }

      if (!backendQuoteEnabledSet && src.isBackendQuoteEnabledChanged()) {
        setBackendQuoteEnabled(src.getBackendQuoteEnabled());
      }

      if (!serverQuotationTrasholdSet && src.isServerQuotationTrasholdChanged()) {
        // Integer is immutable, so sharing the boxed reference shares no state that can change.
        setServerQuotationTrashold(src.getServerQuotationTrashold());
      }

      if (!drawerScrollAngleSet && src.isDrawerScrollAngleChanged()) {
        setDrawerScrollAngle(src.getDrawerScrollAngle());
      }

      if (!firebasePerformanceEnabledSet && src.isFirebasePerformanceEnabledChanged()) {
        setFirebasePerformanceEnabled(src.getFirebasePerformanceEnabled());
      }

      if (!authTypePreferenceEnabledSet && src.isAuthTypePreferenceEnabledChanged()) {
        setAuthTypePreferenceEnabled(src.getAuthTypePreferenceEnabled());
      }

      if (!sanitizeCookieRedirectEnabledSet && src.isSanitizeCookieRedirectEnabledChanged()) {
        setSanitizeCookieRedirectEnabled(src.getSanitizeCookieRedirectEnabled());
      }

      if (!personalDataProcessingDenialVisibleSet && src.isPersonalDataProcessingDenialVisibleChanged()) {
        setPersonalDataProcessingDenialVisible(src.getPersonalDataProcessingDenialVisible());
      }

      if (!appWallSectionsSet && src.isAppWallSectionsChanged()) {
        // The AdSlot entries inside the list are not combined with any local entries; the source's
        // list replaces the local one completely.
        setAppWallSections(src.getAppWallSections());
      }

      // Recursive merge, as for the other nested configs; replacing the merge with a plain
      // if-unset copy would drop field-level fill-in.
      licenseAgreement.mergeFrom(src.getLicenseAgreement());

      if (!outDatePeriodSet && src.isOutDatePeriodChanged()) {
        setOutDatePeriod(src.getOutDatePeriod());
      }

      if (!glideCacheSizeKbSet && src.isGlideCacheSizeKbChanged()) {
        setGlideCacheSizeKb(src.getGlideCacheSizeKb());
      }

      if (!sendingOutdatePeriodSSet && src.isSendingOutdatePeriodSChanged()) {
        setSendingOutdatePeriodS(src.getSendingOutdatePeriodS());
      }

      if (!defaultPoorBandwidthSet && src.isDefaultPoorBandwidthChanged()) {
        setDefaultPoorBandwidth(src.getDefaultPoorBandwidth());
      }

      if (!defaultModerateBandwidthSet && src.isDefaultModerateBandwidthChanged()) {
        setDefaultModerateBandwidth(src.getDefaultModerateBandwidth());
      }

      if (!defaultGoodBandwidthSet && src.isDefaultGoodBandwidthChanged()) {
        setDefaultGoodBandwidth(src.getDefaultGoodBandwidth());
      }

      if (!localPushPollingPeriodSet && src.isLocalPushPollingPeriodChanged()) {
        setLocalPushPollingPeriod(src.getLocalPushPollingPeriod());
      }

      if (!allowedAdsManagementSet && src.isAllowedAdsManagementChanged()) {
        setAllowedAdsManagement(src.getAllowedAdsManagement());
      }

      if (!adsSubscriptionsSet && src.isAdsSubscriptionsChanged()) {
        setAdsSubscriptions(src.getAdsSubscriptions());
      }

      // AmpSettings.mergeFrom fills its seven fields separately.
      ampSettings.mergeFrom(src.getAmpSettings());

      if (!webviewMixedSourcesEnabledSet && src.isWebviewMixedSourcesEnabledChanged()) {
        setWebviewMixedSourcesEnabled(src.getWebviewMixedSourcesEnabled());
      }

      if (!moneyTransferEnabledSet && src.isMoneyTransferEnabledChanged()) {
        setMoneyTransferEnabled(src.getMoneyTransferEnabled());
      }

      if (!radarsEnabledSet && src.isRadarsEnabledChanged()) {
        setRadarsEnabled(src.getRadarsEnabled());
      }

      if (!adDomainsSet && src.isAdDomainsChanged()) {
        setAdDomains(src.getAdDomains());
      }

      if (!shopfullyEnabledSet && src.isShopfullyEnabledChanged()) {
        setShopfullyEnabled(src.getShopfullyEnabled());
      }

      if (!domainsForVirgilioApiSet && src.isDomainsForVirgilioApiChanged()) {
        setDomainsForVirgilioApi(src.getDomainsForVirgilioApi());
      }

      if (!domainsForLiberoApiSet && src.isDomainsForLiberoApiChanged()) {
        // When copied, the source's list replaces the five default names entirely rather than
        // being appended to them.
        setDomainsForLiberoApi(src.getDomainsForLiberoApi());
      }

      if (!distributorAnchoresSet && src.isDistributorAnchoresChanged()) {
        setDistributorAnchores(src.getDistributorAnchores());
      }

      oauthButton.mergeFrom(src.getOauthButton());

      // ToolbarSettings merges its status labels field by field, but takes its colors map whole.
      metathreads.mergeFrom(src.getMetathreads());

      // EditSettings merges enabled and folders, then recurses into actions and colors. The
      // actions block recurses once more, into its pair of buttons.
      massOperations.mergeFrom(src.getMassOperations());

      // The same recursive pattern as massOperations, through SelectionSettings and its nested
      // button and text blocks.
      massOperationsAnyFolder.mergeFrom(src.getMassOperationsAnyFolder());

      massOperationsSearch.mergeFrom(src.getMassOperationsSearch());

      if (!removeAfterSpamEnabledSet && src.isRemoveAfterSpamEnabledChanged()) {
        setRemoveAfterSpamEnabled(src.getRemoveAfterSpamEnabled());
      }

      if (!removeAfterSpamGrantedByDefaultSet && src.isRemoveAfterSpamGrantedByDefaultChanged()) {
        setRemoveAfterSpamGrantedByDefault(src.getRemoveAfterSpamGrantedByDefault());
      }

      if (!removeAfterSpamNewslettersOnlySet && src.isRemoveAfterSpamNewslettersOnlyChanged()) {
        setRemoveAfterSpamNewslettersOnly(src.getRemoveAfterSpamNewslettersOnly());
      }

      // ReadingSettings fills its six scalars first, then recurses into its slide and list
      // sub-configs.
      editModeTutorial.mergeFrom(src.getEditModeTutorial());

      if (!imapRedirectSet && src.isImapRedirectChanged()) {
        setImapRedirect(src.getImapRedirect());
      }

      if (!showCalendarThumbnailHtmlSet && src.isShowCalendarThumbnailHtmlChanged()) {
        setShowCalendarThumbnailHtml(src.getShowCalendarThumbnailHtml());
      }

      if (!requestPhonePermissionsSet && src.isRequestPhonePermissionsChanged()) {
        setRequestPhonePermissions(src.getRequestPhonePermissions());
      }

      if (!threadViewActionsModeSet && src.isThreadViewActionsModeChanged()) {
        setThreadViewActionsMode(src.getThreadViewActionsMode());
      }

      highlights.mergeFrom(src.getHighlights());

      // ActionSettings has no scalars of its own, so this call only reaches its nested block of
      // three lists.
      barActions.mergeFrom(src.getBarActions());

      quickActionsTutorial.mergeFrom(src.getQuickActionsTutorial());

      if (!sendHttpRequestFiltersSet && src.isSendHttpRequestFiltersChanged()) {
        setSendHttpRequestFilters(src.getSendHttpRequestFilters());
      }

      if (!notificationFilterEnabledSet && src.isNotificationFilterEnabledChanged()) {
        setNotificationFilterEnabled(src.getNotificationFilterEnabled());
      }

      if (!shrinkAttachmentsLimitSizeMbSet && src.isShrinkAttachmentsLimitSizeMbChanged()) {
        setShrinkAttachmentsLimitSizeMb(src.getShrinkAttachmentsLimitSizeMb());
      }

      if (!prefetchAttachmentsLimitSizeMbSet && src.isPrefetchAttachmentsLimitSizeMbChanged()) {
        setPrefetchAttachmentsLimitSizeMb(src.getPrefetchAttachmentsLimitSizeMb());
      }

      if (!shrinkSoftModePeriodInDaysSet && src.isShrinkSoftModePeriodInDaysChanged()) {
        setShrinkSoftModePeriodInDays(src.getShrinkSoftModePeriodInDays());
      }

      if (!mailCloudSectionEnabledSet && src.isMailCloudSectionEnabledChanged()) {
        setMailCloudSectionEnabled(src.getMailCloudSectionEnabled());
      }

      if (!cloudSpaceSyncPeriodInSecondsSet && src.isCloudSpaceSyncPeriodInSecondsChanged()) {
        setCloudSpaceSyncPeriodInSeconds(src.getCloudSpaceSyncPeriodInSeconds());
      }

      notificationFilterPromo.mergeFrom(src.getNotificationFilterPromo());

      if (!libverifyPushesPassEnabledSet && src.isLibverifyPushesPassEnabledChanged()) {
        setLibverifyPushesPassEnabled(src.getLibverifyPushesPassEnabled());
      }

      importantLetterReminder.mergeFrom(src.getImportantLetterReminder());

      menuItemPromo.mergeFrom(src.getMenuItemPromo());

      if (!installedPackagesSet && src.isInstalledPackagesChanged()) {
        // PackageCheckSource entries have no mergeFrom, so the list is the smallest unit a merge
        // copies here.
        setInstalledPackages(src.getInstalledPackages());
      }

      bonusOffline.mergeFrom(src.getBonusOffline());

      appUpdate.mergeFrom(src.getAppUpdate());

      // The last step. When it returns, every slot that was unset here and set in src has been
      // copied, at every nesting depth reached by the objects currently held.
      welcomeLoginScreen.mergeFrom(src.getWelcomeLoginScreen());
    }

    /**
     * A plain value holder with no mergeFrom. Its set flags are recorded but never read in this
     * class, because list elements are copied whole as part of their list.
     */
    public static class PackageCheckSourceImpl implements FeatureFlags.PackageCheckSource {
      /**
       * Both strings default to empty rather than null, so the getters return non-null values
       * until a setter explicitly stores null.
       */
      private String packageName = "";
      /**
       * Written by setPackageName and read nowhere in this class. The interface methods
       * implemented here offer no changed check for it.
       */
      private boolean packageNameSet = false;
      private String signature = "";
      private boolean signatureSet = false;

      @Override
      public String getPackageName()  {
        return packageName;
      }

      public void setPackageName(String packageName) {
        this.packageNameSet = true;
        this.packageName = packageName;
      }

      @Override
      public String getSignature()  {
        return signature;
      }

      public void setSignature(String signature) {
        this.signatureSet = true;
        this.signature = signature;
      }
    }

    /**
     * A value holder for one distributorAnchores element: a name, an optional group info and a
     * list of items. It has no mergeFrom, so whole instances travel inside their list when
     * FeatureFlagsImpl merges.
     */
    public static class ContentConfigImpl implements FeatureFlags.ContentGroupConfig {
      /**
       * Has no initializer, so id is null until setName is called.
       */
      private String name;
      /**
       * nameSet, groupInfoSet and itemsSet are written only by the setters, and nothing here reads
       * them.
       */
      private boolean nameSet = false;
      /**
       * A null default, so callers must check getGroupInfo() before using it.
       */
      private FeatureFlags.ContentGroupConfig.GroupInfo groupInfo = null;
      private boolean groupInfoSet = false;
      /**
       * An immutable empty list by default, so entries have to be supplied through setItems.
       */
      private List<FeatureFlags.ContentGroupConfig.Item> items = Collections.emptyList();
      private boolean itemsSet = false;

      @Override
      public String getName()  {
        return name;
      }

      public void setName(String name) {
        this.nameSet = true;
        this.name = name;
      }

      @Override
      public FeatureFlags.ContentGroupConfig.GroupInfo getGroupInfo()  {
        return groupInfo;
      }

      public void setGroupInfo(FeatureFlags.ContentGroupConfig.GroupInfo groupInfo) {
        this.groupInfoSet = true;
        this.groupInfo = groupInfo;
      }

      @Override
      public List<FeatureFlags.ContentGroupConfig.Item> getItems()  {
        return items;
      }

      public void setItems(List<FeatureFlags.ContentGroupConfig.Item> items) {
        this.itemsSet = true;
        this.items = items;
      }

      /**
       * key and value start as null; the set flags are tracked but not exposed.
       */
      public static class EntryImpl implements FeatureFlags.ContentGroupConfig.Item {
        /**
         * Neither name nor value has an initializer, so both start null.
         */
        private String name;
        private String value;
        private boolean nameSet = false;
        private boolean valueSet = false;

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
      }

      /**
       * All fields default to null rather than the empty string, unlike most string defaults in
       * this file.
       */
      public static class DetailsImpl implements FeatureFlags.ContentGroupConfig.GroupInfo {
        /**
         * Each of the eleven strings starts null and unset. The set flags are written by the
         * setters, but no method exposes them.
         */
        private String board = null;
        private boolean boardSet = false;
        private String bootloader = null;
        private boolean bootloaderSet = false;
        private String brand = null;
        private boolean brandSet = false;
        private String device = null;
        private boolean deviceSet = false;
        private String fingerprint = null;
        private boolean fingerprintSet = false;
        private String hardware = null;
        private boolean hardwareSet = false;
        private String manufacturer = null;
        private boolean manufacturerSet = false;
        private String model = null;
        private boolean modelSet = false;
        private String product = null;
        private boolean productSet = false;
        private String tags = null;
        private boolean tagsSet = false;
        private String time = null;
        private boolean timeSet = false;

        @Override
        public String getBoard()  {
          return board;
        }

        public void setBoard(String board) {
          this.boardSet = true;
          this.board = board;
        }

        @Override
        public String getBootloader()  {
          return bootloader;
        }

        public void setBootloader(String bootloader) {
          this.bootloaderSet = true;
          this.bootloader = bootloader;
        }

        @Override
        public String getBrand()  {
          return brand;
        }

        public void setBrand(String brand) {
          this.brandSet = true;
          this.brand = brand;
        }

        @Override
        public String getDevice()  {
          return device;
        }

        public void setDevice(String device) {
          this.deviceSet = true;
          this.device = device;
        }

        @Override
        public String getFingerprint()  {
          return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
          this.fingerprintSet = true;
          this.fingerprint = fingerprint;
        }

        @Override
        public String getHardware()  {
          return hardware;
        }

        public void setHardware(String hardware) {
          this.hardwareSet = true;
          this.hardware = hardware;
        }

        @Override
        public String getManufacturer()  {
          return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
          this.manufacturerSet = true;
          this.manufacturer = manufacturer;
        }

        @Override
        public String getModel()  {
          return model;
        }

        public void setModel(String model) {
          this.modelSet = true;
          this.model = model;
        }

        @Override
        public String getProduct()  {
          return product;
        }

        public void setProduct(String product) {
          this.productSet = true;
          this.product = product;
        }

        @Override
        public String getTags()  {
          return tags;
        }

        public void setTags(String tags) {
          this.tagsSet = true;
          this.tags = tags;
        }

        @Override
        public String getTime()  {
          return time;
        }

        public void setTime(String time) {
          this.timeSet = true;
          this.time = time;
        }
      }
    }

    /**
     * showCount is an Integer with no initializer, so it reads as null, not zero, until set.
     */
    public static class PromptConfigImpl implements FeatureFlags.AdSlotConfig {
      /**
       * slotId has no initializer, so getSlotId returns null until setSlotId runs. Unboxing it
       * before then throws a NullPointerException.
       */
      private Integer slotId;
      /**
       * section starts null too, and so does format below it.
       */
      private String section = null;
      private boolean sectionSet = false;
      private String format = null;
      private boolean formatSet = false;
      private boolean slotIdSet = false;

      @Override
      public String getSection()  {
        return section;
      }

      public void setSection(String section) {
        this.sectionSet = true;
        this.section = section;
      }

      @Override
      public String getFormat()  {
        return format;
      }

      public void setFormat(String format) {
        this.formatSet = true;
        this.format = format;
      }

      @Override
      public Integer getSlotId()  {
        return slotId;
      }

      public void setSlotId(Integer slotId) {
        this.slotIdSet = true;
        this.slotId = slotId;
      }
    }

    /**
     * host and path default to null; params defaults to a mutable empty map.
     */
    public static class DeepLinkSourceImpl implements FeatureFlags.DeepLinkSource {
      /**
       * pattern and intentAction have no initializer, so both start null until they are set.
       */
      private String pattern;
      private String intentAction;
      private boolean patternSet = false;
      private boolean intentActionSet = false;
      /**
       * A fresh mutable HashMap for each instance, so a put through getParamsMapping on one rule
       * never affects another rule.
       */
      private Map<String, String> paramsMapping = new HashMap<>();
      private boolean paramsMappingSet = false;

      @Override
      public String getPattern()  {
        return pattern;
      }

      public void setPattern(String pattern) {
        this.patternSet = true;
        this.pattern = pattern;
      }

      @Override
      public String getIntentAction()  {
        return intentAction;
      }

      public void setIntentAction(String intentAction) {
        this.intentActionSet = true;
        this.intentAction = intentAction;
      }

      @Override
      public Map<String, String> getParamsMapping()  {
        return paramsMapping;
      }

      public void setParamsMapping(Map<String, String> paramsMapping) {
        this.paramsMappingSet = true;
        this.paramsMapping = paramsMapping;
      }
    }

    /**
     * name defaults to null while pattern defaults to the empty string; callers relying on
     * non-null values must check name.
     */
    public static class ReplacementRuleSourceImpl implements FeatureFlags.ReplacementRuleSource {
      /**
       * name has no initializer and starts null, unlike url, which starts as an empty string.
       */
      private String name;
      private String url = "";
      private boolean urlSet = false;
      /**
       * A mutable map per instance. setAttributesMapping swaps the reference without copying, so
       * the caller keeps write access to the stored map.
       */
      private Map<String, String> attributesMapping = new HashMap<>();
      private boolean attributesMappingSet = false;
      /**
       * An immutable empty list until setLinksReplacementCondition supplies one.
       */
      private List<FeatureFlags.ReplacementRuleSource.LinkConditionSource> linksReplacementCondition = Collections.emptyList();
      private boolean linksReplacementConditionSet = false;
      private boolean nameSet = false;

      @Override
      public String getUrl()  {
        return url;
      }

      public void setUrl(String url) {
        this.urlSet = true;
        this.url = url;
      }

      @Override
      public Map<String, String> getAttributesMapping()  {
        return attributesMapping;
      }

      public void setAttributesMapping(Map<String, String> attributesMapping) {
        this.attributesMappingSet = true;
        this.attributesMapping = attributesMapping;
      }

      @Override
      public List<FeatureFlags.ReplacementRuleSource.LinkConditionSource> getLinksReplacementCondition()  {
        return linksReplacementCondition;
      }

      public void setLinksReplacementCondition(List<FeatureFlags.ReplacementRuleSource.LinkConditionSource> linksReplacementCondition) {
        this.linksReplacementConditionSet = true;
        this.linksReplacementCondition = linksReplacementCondition;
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
       * One condition inside a replacement rule: three strings, all null until set, with no
       * mergeFrom.
       */
      public static class ReplacementImpl implements FeatureFlags.ReplacementRuleSource.LinkConditionSource {
        private String attribute;
        private String value;
        private String type;
        private boolean attributeSet = false;
        private boolean valueSet = false;
        private boolean typeSet = false;

        @Override
        public String getAttribute()  {
          return attribute;
        }

        public void setAttribute(String attribute) {
          this.attributeSet = true;
          this.attribute = attribute;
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
      /**
       * None of the three fields has an initializer, so thumbnailUrl, name and stickers all start
       * null.
       */
      private String thumbnailUrl;
      private String name;
      private List<FeatureFlags.EmojiconDto.EmojiDto> stickers;
      private boolean thumbnailUrlSet = false;
      private boolean nameSet = false;
      private boolean stickersSet = false;

      @Override
      public String getThumbnailUrl()  {
        return thumbnailUrl;
      }

      public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrlSet = true;
        this.thumbnailUrl = thumbnailUrl;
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
      public List<FeatureFlags.EmojiconDto.EmojiDto> getStickers()  {
        return stickers;
      }

      public void setStickers(List<FeatureFlags.EmojiconDto.EmojiDto> stickers) {
        this.stickersSet = true;
        this.stickers = stickers;
      }

      /**
       * A holder for a single string; imageUrl starts null.
       */
      public static class VariantImpl implements FeatureFlags.EmojiconDto.EmojiDto {
        private String imageUrl;
        private boolean imageUrlSet = false;

        @Override
        public String getImageUrl()  {
          return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
          this.imageUrlSet = true;
          this.imageUrl = imageUrl;
        }
      }
    }

    /**
     * name defaults to null; the three lists default to immutable empty lists.
     */
    public static class MailboxFilterConfigImpl implements FeatureFlags.PushTypeConfig {
      /**
       * type starts null, while the three lists start as immutable empty lists that must be
       * replaced through their setters.
       */
      private String type = null;
      private boolean typeSet = false;
      private List<String> categories = Collections.emptyList();
      private boolean categoriesSet = false;
      private List<String> buttons = Collections.emptyList();
      private boolean buttonsSet = false;
      private List<String> buttonsForWear = Collections.emptyList();
      private boolean buttonsForWearSet = false;

      @Override
      public String getType()  {
        return type;
      }

      public void setType(String type) {
        this.typeSet = true;
        this.type = type;
      }

      @Override
      public List<String> getCategories()  {
        return categories;
      }

      public void setCategories(List<String> categories) {
        this.categoriesSet = true;
        this.categories = categories;
      }

      @Override
      public List<String> getButtons()  {
        return buttons;
      }

      public void setButtons(List<String> buttons) {
        this.buttonsSet = true;
        this.buttons = buttons;
      }

      @Override
      public List<String> getButtonsForWear()  {
        return buttonsForWear;
      }

      public void setButtonsForWear(List<String> buttonsForWear) {
        this.buttonsForWearSet = true;
        this.buttonsForWear = buttonsForWear;
      }
    }

    /**
     * positions holds Integers; the default is an immutable empty list.
     */
    public static class PositionsConfigImpl implements FeatureFlags.TransactionCategoryConfig {
      /**
       * category starts empty; ids starts as an immutable empty list of Integer.
       */
      private String category = "";
      private boolean categorySet = false;
      private List<Integer> ids = Collections.emptyList();
      private boolean idsSet = false;

      @Override
      public String getCategory()  {
        return category;
      }

      public void setCategory(String category) {
        this.categorySet = true;
        this.category = category;
      }

      @Override
      public List<Integer> getIds()  {
        return ids;
      }

      public void setIds(List<Integer> ids) {
        this.idsSet = true;
        this.ids = ids;
      }
    }

    /**
     * Merge rule as elsewhere: fields already set here are kept, and unset ones take src's value
     * only if src marked it set.
     */
    public static class DarkModeSettings implements FeatureFlags.WelcomeLoginScreenConfig {
      /**
       * Both Boolean flags start false and unset, so a source's explicit values decide them on
       * merge.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean enabledWithCheckWasLogin = false;
      private boolean enabledWithCheckWasLoginSet = false;
      /**
       * The default "small_mobile" is returned until a setter or merge replaces it.
       */
      private String iconType = "small_mobile";
      private boolean iconTypeSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean getEnabledWithCheckWasLogin()  {
        return enabledWithCheckWasLogin;
      }

      @Override
      public boolean isEnabledWithCheckWasLoginChanged()  {
        return enabledWithCheckWasLoginSet;
      }

      public void setEnabledWithCheckWasLogin(Boolean enabledWithCheckWasLogin) {
        this.enabledWithCheckWasLoginSet = true;
        this.enabledWithCheckWasLogin = enabledWithCheckWasLogin;
      }

      @Override
      public String getIconType()  {
        return iconType;
      }

      @Override
      public boolean isIconTypeChanged()  {
        return iconTypeSet;
      }

      public void setIconType(String iconType) {
        this.iconTypeSet = true;
        this.iconType = iconType;
      }

      @Override
      public void mergeFrom(FeatureFlags.WelcomeLoginScreenConfig src) {

        // Each of the three blocks tests only its own pair of flags. A source can therefore fill
        // enabled while iconType keeps a value that was set here.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!enabledWithCheckWasLoginSet && src.isEnabledWithCheckWasLoginChanged()) {
          setEnabledWithCheckWasLogin(src.getEnabledWithCheckWasLogin());
        }

        if (!iconTypeSet && src.isIconTypeChanged()) {
          setIconType(src.getIconType());
        }
      }
    }

    /**
     * schedules merges as a whole list; individual AppUpdateSettings entries are not merged with
     * each other.
     */
    public static class ThemeSettings implements FeatureFlags.AppUpdateConfig {
      /**
       * Off by default and unset.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      /**
       * The rule entries are AppUpdateItemConfig objects such as AppUpdateSettings. The list is
       * copied as one reference.
       */
      private List<FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> rules = Collections.emptyList();
      private boolean rulesSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> getRules()  {
        return rules;
      }

      @Override
      public boolean isRulesChanged()  {
        return rulesSet;
      }

      public void setRules(List<FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> rules) {
        this.rulesSet = true;
        this.rules = rules;
      }

      @Override
      public void mergeFrom(FeatureFlags.AppUpdateConfig src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        // An explicit empty rule list in the source still replaces the local unset rules, because
        // only the flag is tested.
        if (!rulesSet && src.isRulesChanged()) {
          setRules(src.getRules());
        }
      }

      /**
       * Plain schedule entry with no mergeFrom; its set flags are not exposed.
       */
      public static class AppUpdateSettings implements FeatureFlags.AppUpdateConfig.AppUpdateItemConfig {
        /**
         * name starts empty. ruleType "date" and flowType "flexible_accept" are literal defaults
         * returned until they are set.
         */
        private String name = "";
        private boolean nameSet = false;
        private String ruleType = "date";
        private boolean ruleTypeSet = false;
        private String flowType = "flexible_accept";
        private boolean flowTypeSet = false;
        /**
         * minVersion 0 together with maxVersion Integer.MAX_VALUE covers every non-negative
         * version number.
         */
        private Integer minVersion = 0;
        private boolean minVersionSet = false;
        /**
         * Integer.MAX_VALUE as the default end leaves the range open at the top.
         */
        private Integer maxVersion = Integer.MAX_VALUE;
        private boolean maxVersionSet = false;
        /**
         * 24 hours between attempts by default, up to maxAttempts = 3.
         */
        private Integer showCount = 24;
        private boolean showCountSet = false;
        /**
         * showCount and interval are plain Integer slots with no check on their range.
         */
        private Integer interval = 3;
        private boolean intervalSet = false;

        @Override
        public String getName()  {
          return name;
        }

        public void setName(String name) {
          this.nameSet = true;
          this.name = name;
        }

        @Override
        public String getRuleType()  {
          return ruleType;
        }

        public void setRuleType(String ruleType) {
          this.ruleTypeSet = true;
          this.ruleType = ruleType;
        }

        @Override
        public String getFlowType()  {
          return flowType;
        }

        public void setFlowType(String flowType) {
          this.flowTypeSet = true;
          this.flowType = flowType;
        }

        @Override
        public Integer getMinVersion()  {
          return minVersion;
        }

        public void setMinVersion(Integer minVersion) {
          this.minVersionSet = true;
          this.minVersion = minVersion;
        }

        @Override
        public Integer getMaxVersion()  {
          return maxVersion;
        }

        public void setMaxVersion(Integer maxVersion) {
          this.maxVersionSet = true;
          this.maxVersion = maxVersion;
        }

        @Override
        public Integer getShowCount()  {
          return showCount;
        }

        public void setShowCount(Integer showCount) {
          this.showCountSet = true;
          this.showCount = showCount;
        }

        @Override
        public Integer getInterval()  {
          return interval;
        }

        public void setInterval(Integer interval) {
          this.intervalSet = true;
          this.interval = interval;
        }
      }
    }

    /**
     * version starts at 1; the URL defaults are plain constants, used until a setter or merge
     * replaces them.
     */
    public static class NotificationSettings implements FeatureFlags.BonusOfflineConfig {
      /**
       * All four Boolean flags start false and syncPeriodInDays starts at 1, each filled
       * separately on merge.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean promoInToolbarEnabled = false;
      private boolean promoInToolbarEnabledSet = false;
      private Boolean promoButtonNewEnabled = false;
      private boolean promoButtonNewEnabledSet = false;
      private Boolean promoStarInSidebarEnabled = false;
      private boolean promoStarInSidebarEnabledSet = false;
      private Integer syncPeriodInDays = 1;
      private boolean syncPeriodInDaysSet = false;
      /**
       * Non-empty URL defaults are returned until a setter or merge replaces them. A source's
       * explicit empty string would replace them too.
       */
      private String termsOfAgreementUrl = "https://help.example/help/bonus/offline/ua?utm_source=app&utm_medium=android";
      private boolean termsOfAgreementUrlSet = false;
      private String feedbackUrl = "https://help.example/help/bonus/offline/support?utm_source=app&utm_medium=android";
      private boolean feedbackUrlSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean getPromoInToolbarEnabled()  {
        return promoInToolbarEnabled;
      }

      @Override
      public boolean isPromoInToolbarEnabledChanged()  {
        return promoInToolbarEnabledSet;
      }

      public void setPromoInToolbarEnabled(Boolean promoInToolbarEnabled) {
        this.promoInToolbarEnabledSet = true;
        this.promoInToolbarEnabled = promoInToolbarEnabled;
      }

      @Override
      public Boolean getPromoButtonNewEnabled()  {
        return promoButtonNewEnabled;
      }

      @Override
      public boolean isPromoButtonNewEnabledChanged()  {
        return promoButtonNewEnabledSet;
      }

      public void setPromoButtonNewEnabled(Boolean promoButtonNewEnabled) {
        this.promoButtonNewEnabledSet = true;
        this.promoButtonNewEnabled = promoButtonNewEnabled;
      }

      @Override
      public Boolean getPromoStarInSidebarEnabled()  {
        return promoStarInSidebarEnabled;
      }

      @Override
      public boolean isPromoStarInSidebarEnabledChanged()  {
        return promoStarInSidebarEnabledSet;
      }

      public void setPromoStarInSidebarEnabled(Boolean promoStarInSidebarEnabled) {
        this.promoStarInSidebarEnabledSet = true;
        this.promoStarInSidebarEnabled = promoStarInSidebarEnabled;
      }

      @Override
      public Integer getSyncPeriodInDays()  {
        return syncPeriodInDays;
      }

      @Override
      public boolean isSyncPeriodInDaysChanged()  {
        return syncPeriodInDaysSet;
      }

      public void setSyncPeriodInDays(Integer syncPeriodInDays) {
        this.syncPeriodInDaysSet = true;
        this.syncPeriodInDays = syncPeriodInDays;
      }

      @Override
      public String getTermsOfAgreementUrl()  {
        return termsOfAgreementUrl;
      }

      @Override
      public boolean isTermsOfAgreementUrlChanged()  {
        return termsOfAgreementUrlSet;
      }

      public void setTermsOfAgreementUrl(String termsOfAgreementUrl) {
        this.termsOfAgreementUrlSet = true;
        this.termsOfAgreementUrl = termsOfAgreementUrl;
      }

      @Override
      public String getFeedbackUrl()  {
        return feedbackUrl;
      }

      @Override
      public boolean isFeedbackUrlChanged()  {
        return feedbackUrlSet;
      }

      public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrlSet = true;
        this.feedbackUrl = feedbackUrl;
      }

      @Override
      public void mergeFrom(FeatureFlags.BonusOfflineConfig src) {

        // Seven independent blocks; each copies only when this slot is unset and the source's slot
        // is set.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!promoInToolbarEnabledSet && src.isPromoInToolbarEnabledChanged()) {
          setPromoInToolbarEnabled(src.getPromoInToolbarEnabled());
        }

        if (!promoButtonNewEnabledSet && src.isPromoButtonNewEnabledChanged()) {
          setPromoButtonNewEnabled(src.getPromoButtonNewEnabled());
        }

        if (!promoStarInSidebarEnabledSet && src.isPromoStarInSidebarEnabledChanged()) {
          setPromoStarInSidebarEnabled(src.getPromoStarInSidebarEnabled());
        }

        if (!syncPeriodInDaysSet && src.isSyncPeriodInDaysChanged()) {
          setSyncPeriodInDays(src.getSyncPeriodInDays());
        }

        if (!termsOfAgreementUrlSet && src.isTermsOfAgreementUrlChanged()) {
          setTermsOfAgreementUrl(src.getTermsOfAgreementUrl());
        }

        if (!feedbackUrlSet && src.isFeedbackUrlChanged()) {
          setFeedbackUrl(src.getFeedbackUrl());
        }
      }
    }

    /**
     * Two independent string fields, each filled in separately on merge.
     */
    public static class SwipeSettings implements FeatureFlags.MenuItemPromoConfig {
      /**
       * itemId starts empty and level starts "none".
       */
      private String itemId = "";
      private boolean itemIdSet = false;
      private String level = "none";
      private boolean levelSet = false;

      @Override
      public String getItemId()  {
        return itemId;
      }

      @Override
      public boolean isItemIdChanged()  {
        return itemIdSet;
      }

      public void setItemId(String itemId) {
        this.itemIdSet = true;
        this.itemId = itemId;
      }

      @Override
      public String getLevel()  {
        return level;
      }

      @Override
      public boolean isLevelChanged()  {
        return levelSet;
      }

      public void setLevel(String level) {
        this.levelSet = true;
        this.level = level;
      }

      @Override
      public void mergeFrom(FeatureFlags.MenuItemPromoConfig src) {

        // The two fields merge separately, so one can come from src while the other keeps its
        // local value.
        if (!itemIdSet && src.isItemIdChanged()) {
          setItemId(src.getItemId());
        }

        if (!levelSet && src.isLevelChanged()) {
          setLevel(src.getLevel());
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
      /**
       * morning, afternoon and evening default to 9, 13 and 19, in rising order. Each fills in
       * alone, though, so a merge can break that order.
       */
      private Integer morning = 9;
      private boolean morningSet = false;
      private Integer afternoon = 13;
      private boolean afternoonSet = false;
      private Integer evening = 19;
      private boolean eveningSet = false;
      /**
       * diffInMinutes and defaultCustomOffset both default to 60; minTimeInMinutes defaults to 5.
       */
      private Integer diffInMinutes = 60;
      private boolean diffInMinutesSet = false;
      private Integer minTimeInMinutes = 5;
      private boolean minTimeInMinutesSet = false;
      private Integer defaultCustomOffset = 60;
      private boolean defaultCustomOffsetSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMorning()  {
        return morning;
      }

      @Override
      public boolean isMorningChanged()  {
        return morningSet;
      }

      public void setMorning(Integer morning) {
        this.morningSet = true;
        this.morning = morning;
      }

      @Override
      public Integer getAfternoon()  {
        return afternoon;
      }

      @Override
      public boolean isAfternoonChanged()  {
        return afternoonSet;
      }

      public void setAfternoon(Integer afternoon) {
        this.afternoonSet = true;
        this.afternoon = afternoon;
      }

      @Override
      public Integer getEvening()  {
        return evening;
      }

      @Override
      public boolean isEveningChanged()  {
        return eveningSet;
      }

      public void setEvening(Integer evening) {
        this.eveningSet = true;
        this.evening = evening;
      }

      @Override
      public Integer getDiffInMinutes()  {
        return diffInMinutes;
      }

      @Override
      public boolean isDiffInMinutesChanged()  {
        return diffInMinutesSet;
      }

      public void setDiffInMinutes(Integer diffInMinutes) {
        this.diffInMinutesSet = true;
        this.diffInMinutes = diffInMinutes;
      }

      @Override
      public Integer getMinTimeInMinutes()  {
        return minTimeInMinutes;
      }

      @Override
      public boolean isMinTimeInMinutesChanged()  {
        return minTimeInMinutesSet;
      }

      public void setMinTimeInMinutes(Integer minTimeInMinutes) {
        this.minTimeInMinutesSet = true;
        this.minTimeInMinutes = minTimeInMinutes;
      }

      @Override
      public Integer getDefaultCustomOffset()  {
        return defaultCustomOffset;
      }

      @Override
      public boolean isDefaultCustomOffsetChanged()  {
        return defaultCustomOffsetSet;
      }

      public void setDefaultCustomOffset(Integer defaultCustomOffset) {
        this.defaultCustomOffsetSet = true;
        this.defaultCustomOffset = defaultCustomOffset;
      }

      @Override
      public void mergeFrom(FeatureFlags.ImportantLetterReminderConfig src) {

        // Seven separate blocks in field order. No block depends on another.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!morningSet && src.isMorningChanged()) {
          setMorning(src.getMorning());
        }

        if (!afternoonSet && src.isAfternoonChanged()) {
          setAfternoon(src.getAfternoon());
        }

        if (!eveningSet && src.isEveningChanged()) {
          setEvening(src.getEvening());
        }

        if (!diffInMinutesSet && src.isDiffInMinutesChanged()) {
          setDiffInMinutes(src.getDiffInMinutes());
        }

        if (!minTimeInMinutesSet && src.isMinTimeInMinutesChanged()) {
          setMinTimeInMinutes(src.getMinTimeInMinutes());
        }

        if (!defaultCustomOffsetSet && src.isDefaultCustomOffsetChanged()) {
          setDefaultCustomOffset(src.getDefaultCustomOffset());
        }
      }
    }

    /**
     * Defaults allow 3 shows with 30 days between them.
     */
    public static class ArchiveSettings implements FeatureFlags.NotificationFilterPromoConfig {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      /**
       * maxImpressions 3 and periodInDays 30 fill in independently of each other.
       */
      private Integer maxImpressions = 3;
      private boolean maxImpressionsSet = false;
      private Integer periodInDays = 30;
      private boolean periodInDaysSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMaxImpressions()  {
        return maxImpressions;
      }

      @Override
      public boolean isMaxImpressionsChanged()  {
        return maxImpressionsSet;
      }

      public void setMaxImpressions(Integer maxImpressions) {
        this.maxImpressionsSet = true;
        this.maxImpressions = maxImpressions;
      }

      @Override
      public Integer getPeriodInDays()  {
        return periodInDays;
      }

      @Override
      public boolean isPeriodInDaysChanged()  {
        return periodInDaysSet;
      }

      public void setPeriodInDays(Integer periodInDays) {
        this.periodInDaysSet = true;
        this.periodInDays = periodInDays;
      }

      @Override
      public void mergeFrom(FeatureFlags.NotificationFilterPromoConfig src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!maxImpressionsSet && src.isMaxImpressionsChanged()) {
          setMaxImpressions(src.getMaxImpressions());
        }

        if (!periodInDaysSet && src.isPeriodInDaysChanged()) {
          setPeriodInDays(src.getPeriodInDays());
        }
      }
    }

    /**
     * maxShows defaults to 1 here, compared with 3 in ArchiveSettings.
     */
    public static class SwipeActionSettings implements FeatureFlags.QuickActionsDto {
      private Boolean enabled = false;
      private boolean enabledSet = false;
      /**
       * startCounter defaults to 1 and is a boxed Integer, so null is also storable.
       */
      private Integer startCounter = 1;
      private boolean startCounterSet = false;
      /**
       * The design-name default is a plain literal, returned until it is set.
       */
      private String tutorialDesignName = "small_swipe_with_background";
      private boolean tutorialDesignNameSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getStartCounter()  {
        return startCounter;
      }

      @Override
      public boolean isStartCounterChanged()  {
        return startCounterSet;
      }

      public void setStartCounter(Integer startCounter) {
        this.startCounterSet = true;
        this.startCounter = startCounter;
      }

      @Override
      public String getTutorialDesignName()  {
        return tutorialDesignName;
      }

      @Override
      public boolean isTutorialDesignNameChanged()  {
        return tutorialDesignNameSet;
      }

      public void setTutorialDesignName(String tutorialDesignName) {
        this.tutorialDesignNameSet = true;
        this.tutorialDesignName = tutorialDesignName;
      }

      @Override
      public void mergeFrom(FeatureFlags.QuickActionsDto src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!startCounterSet && src.isStartCounterChanged()) {
          setStartCounter(src.getStartCounter());
        }

        if (!tutorialDesignNameSet && src.isTutorialDesignNameChanged()) {
          setTutorialDesignName(src.getTutorialDesignName());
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
      private FeatureFlags.BarActionsConfig.MessagesInThreadConfig messagesInThread = new ActionSettings.ActionsImpl();
      /**
       * setMessagesInThread records this flag, but mergeFrom recurses into messagesInThread
       * without reading it.
       */
      private boolean messagesInThreadSet = false;

      @Override
      public FeatureFlags.BarActionsConfig.MessagesInThreadConfig getMessagesInThread()  {
        return messagesInThread;
      }

      @Override
      public boolean isMessagesInThreadChanged()  {
        return messagesInThreadSet;
      }

      public void setMessagesInThread(FeatureFlags.BarActionsConfig.MessagesInThreadConfig messagesInThread) {
        this.messagesInThreadSet = true;
        // After replacement, later merges fill the replacement object instead of the default
        // ActionsImpl.
        this.messagesInThread = messagesInThread;
      }

      @Override
      public void mergeFrom(FeatureFlags.BarActionsConfig src) {

        // src.getMessagesInThread() must not be null, or this throws.
        messagesInThread.mergeFrom(src.getMessagesInThread());
      }

      /**
       * Three independent lists, each taken whole from src only when unset here.
       */
      public static class ActionsImpl implements FeatureFlags.BarActionsConfig.MessagesInThreadConfig {
        /**
         * All three lists start as immutable empty lists. Each is replaced whole through its
         * setter or a merge.
         */
        private List<String> alwaysShown = Collections.emptyList();
        private boolean alwaysShownSet = false;
        private List<String> ifRoom = Collections.emptyList();
        private boolean ifRoomSet = false;
        private List<String> alwaysHidden = Collections.emptyList();
        private boolean alwaysHiddenSet = false;

        @Override
        public List<String> getAlwaysShown()  {
          return alwaysShown;
        }

        @Override
        public boolean isAlwaysShownChanged()  {
          return alwaysShownSet;
        }

        public void setAlwaysShown(List<String> alwaysShown) {
          this.alwaysShownSet = true;
          this.alwaysShown = alwaysShown;
        }

        @Override
        public List<String> getIfRoom()  {
          return ifRoom;
        }

        @Override
        public boolean isIfRoomChanged()  {
          return ifRoomSet;
        }

        public void setIfRoom(List<String> ifRoom) {
          this.ifRoomSet = true;
          this.ifRoom = ifRoom;
        }

        @Override
        public List<String> getAlwaysHidden()  {
          return alwaysHidden;
        }

        @Override
        public boolean isAlwaysHiddenChanged()  {
          return alwaysHiddenSet;
        }

        public void setAlwaysHidden(List<String> alwaysHidden) {
          this.alwaysHiddenSet = true;
          this.alwaysHidden = alwaysHidden;
        }

        @Override
        public void mergeFrom(FeatureFlags.BarActionsConfig.MessagesInThreadConfig src) {

          // After this copy, the source's list is shared by reference.
          if (!alwaysShownSet && src.isAlwaysShownChanged()) {
            setAlwaysShown(src.getAlwaysShown());
          }

          if (!ifRoomSet && src.isIfRoomChanged()) {
            setIfRoom(src.getIfRoom());
          }

          if (!alwaysHiddenSet && src.isAlwaysHiddenChanged()) {
            setAlwaysHidden(src.getAlwaysHidden());
          }
        }
      }
    }

    /**
     * title and text default to the empty string rather than null.
     */
    public static class ListSettings implements FeatureFlags.HighlightsConfig {
      /**
       * Strings start empty and Booleans false, all unset.
       */
      private String featureName = "";
      private boolean featureNameSet = false;
      private Boolean highlightSettingsButton = false;
      private boolean highlightSettingsButtonSet = false;
      private Boolean highlightToolbarCounter = false;
      private boolean highlightToolbarCounterSet = false;
      private String highlightSettingsItem = "";
      private boolean highlightSettingsItemSet = false;
      private Boolean goStraightToHighlightedItem = false;
      private boolean goStraightToHighlightedItemSet = false;

      @Override
      public String getFeatureName()  {
        return featureName;
      }

      @Override
      public boolean isFeatureNameChanged()  {
        return featureNameSet;
      }

      public void setFeatureName(String featureName) {
        this.featureNameSet = true;
        this.featureName = featureName;
      }

      @Override
      public Boolean getHighlightSettingsButton()  {
        return highlightSettingsButton;
      }

      @Override
      public boolean isHighlightSettingsButtonChanged()  {
        return highlightSettingsButtonSet;
      }

      public void setHighlightSettingsButton(Boolean highlightSettingsButton) {
        this.highlightSettingsButtonSet = true;
        this.highlightSettingsButton = highlightSettingsButton;
      }

      @Override
      public Boolean getHighlightToolbarCounter()  {
        return highlightToolbarCounter;
      }

      @Override
      public boolean isHighlightToolbarCounterChanged()  {
        return highlightToolbarCounterSet;
      }

      public void setHighlightToolbarCounter(Boolean highlightToolbarCounter) {
        this.highlightToolbarCounterSet = true;
        this.highlightToolbarCounter = highlightToolbarCounter;
      }

      @Override
      public String getHighlightSettingsItem()  {
        return highlightSettingsItem;
      }

      @Override
      public boolean isHighlightSettingsItemChanged()  {
        return highlightSettingsItemSet;
      }

      public void setHighlightSettingsItem(String highlightSettingsItem) {
        this.highlightSettingsItemSet = true;
        this.highlightSettingsItem = highlightSettingsItem;
      }

      @Override
      public Boolean getGoStraightToHighlightedItem()  {
        return goStraightToHighlightedItem;
      }

      @Override
      public boolean isGoStraightToHighlightedItemChanged()  {
        return goStraightToHighlightedItemSet;
      }

      public void setGoStraightToHighlightedItem(Boolean goStraightToHighlightedItem) {
        this.goStraightToHighlightedItemSet = true;
        this.goStraightToHighlightedItem = goStraightToHighlightedItem;
      }

      @Override
      public void mergeFrom(FeatureFlags.HighlightsConfig src) {

        // Five independent blocks, each gated by its own pair of flags.
        if (!featureNameSet && src.isFeatureNameChanged()) {
          setFeatureName(src.getFeatureName());
        }

        if (!highlightSettingsButtonSet && src.isHighlightSettingsButtonChanged()) {
          setHighlightSettingsButton(src.getHighlightSettingsButton());
        }

        if (!highlightToolbarCounterSet && src.isHighlightToolbarCounterChanged()) {
          setHighlightToolbarCounter(src.getHighlightToolbarCounter());
        }

        if (!highlightSettingsItemSet && src.isHighlightSettingsItemChanged()) {
          setHighlightSettingsItem(src.getHighlightSettingsItem());
        }

        if (!goStraightToHighlightedItemSet && src.isGoStraightToHighlightedItemChanged()) {
          setGoStraightToHighlightedItem(src.getGoStraightToHighlightedItem());
        }
      }
    }

    /**
     * minCount 0 and maxCount Integer.MAX_VALUE make the default range cover every count.
     */
    public static class ReadingSettings implements FeatureFlags.EditModeTutorialConfig {
      /**
       * enabled starts true, and so does a source's explicit false override on merge.
       * minLaunchesBeforeSecondShowing starts at Integer.MAX_VALUE, while the other launch counts
       * start at 0.
       */
      private Boolean enabled = true;
      private boolean enabledSet = false;
      private Integer minLaunchesBeforeFirstShowing = 0;
      private boolean minLaunchesBeforeFirstShowingSet = false;
      private Integer minLaunchesBeforeSecondShowing = Integer.MAX_VALUE;
      private boolean minLaunchesBeforeSecondShowingSet = false;
      private Integer minLaunchesWithoutUserInteractionBeforeFirstShowing = 0;
      private boolean minLaunchesWithoutUserInteractionBeforeFirstShowingSet = false;
      private Integer minLaunchesWithoutUserInteractionBeforeSecondShowing = 0;
      private boolean minLaunchesWithoutUserInteractionBeforeSecondShowingSet = false;
      /**
       * The default "slide" is returned until it is replaced.
       */
      private String editModeTutorialType = "slide";
      private boolean editModeTutorialTypeSet = false;
      /**
       * Fresh OptionsImpl and AnimationImpl objects per instance, so recursive merges never write
       * into a default shared with another config.
       */
      private FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig editModeTutorialSlide = new ReadingSettings.OptionsImpl();
      private boolean editModeTutorialSlideSet = false;
      private FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig editModeTutorialList = new ReadingSettings.AnimationImpl();
      private boolean editModeTutorialListSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMinLaunchesBeforeFirstShowing()  {
        return minLaunchesBeforeFirstShowing;
      }

      @Override
      public boolean isMinLaunchesBeforeFirstShowingChanged()  {
        return minLaunchesBeforeFirstShowingSet;
      }

      public void setMinLaunchesBeforeFirstShowing(Integer minLaunchesBeforeFirstShowing) {
        this.minLaunchesBeforeFirstShowingSet = true;
        this.minLaunchesBeforeFirstShowing = minLaunchesBeforeFirstShowing;
      }

      @Override
      public Integer getMinLaunchesBeforeSecondShowing()  {
        return minLaunchesBeforeSecondShowing;
      }

      @Override
      public boolean isMinLaunchesBeforeSecondShowingChanged()  {
        return minLaunchesBeforeSecondShowingSet;
      }

      public void setMinLaunchesBeforeSecondShowing(Integer minLaunchesBeforeSecondShowing) {
        this.minLaunchesBeforeSecondShowingSet = true;
        this.minLaunchesBeforeSecondShowing = minLaunchesBeforeSecondShowing;
      }

      @Override
      public Integer getMinLaunchesWithoutUserInteractionBeforeFirstShowing()  {
        return minLaunchesWithoutUserInteractionBeforeFirstShowing;
      }

      @Override
      public boolean isMinLaunchesWithoutUserInteractionBeforeFirstShowingChanged()  {
        return minLaunchesWithoutUserInteractionBeforeFirstShowingSet;
      }

      public void setMinLaunchesWithoutUserInteractionBeforeFirstShowing(Integer minLaunchesWithoutUserInteractionBeforeFirstShowing) {
        this.minLaunchesWithoutUserInteractionBeforeFirstShowingSet = true;
        this.minLaunchesWithoutUserInteractionBeforeFirstShowing = minLaunchesWithoutUserInteractionBeforeFirstShowing;
      }

      @Override
      public Integer getMinLaunchesWithoutUserInteractionBeforeSecondShowing()  {
        return minLaunchesWithoutUserInteractionBeforeSecondShowing;
      }

      @Override
      public boolean isMinLaunchesWithoutUserInteractionBeforeSecondShowingChanged()  {
        return minLaunchesWithoutUserInteractionBeforeSecondShowingSet;
      }

      public void setMinLaunchesWithoutUserInteractionBeforeSecondShowing(Integer minLaunchesWithoutUserInteractionBeforeSecondShowing) {
        this.minLaunchesWithoutUserInteractionBeforeSecondShowingSet = true;
        this.minLaunchesWithoutUserInteractionBeforeSecondShowing = minLaunchesWithoutUserInteractionBeforeSecondShowing;
      }

      @Override
      public String getEditModeTutorialType()  {
        return editModeTutorialType;
      }

      @Override
      public boolean isEditModeTutorialTypeChanged()  {
        return editModeTutorialTypeSet;
      }

      public void setEditModeTutorialType(String editModeTutorialType) {
        this.editModeTutorialTypeSet = true;
        this.editModeTutorialType = editModeTutorialType;
      }

      @Override
      public FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig getEditModeTutorialSlide()  {
        return editModeTutorialSlide;
      }

      @Override
      public boolean isEditModeTutorialSlideChanged()  {
        return editModeTutorialSlideSet;
      }

      public void setEditModeTutorialSlide(FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig editModeTutorialSlide) {
        this.editModeTutorialSlideSet = true;
        this.editModeTutorialSlide = editModeTutorialSlide;
      }

      @Override
      public FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig getEditModeTutorialList()  {
        return editModeTutorialList;
      }

      @Override
      public boolean isEditModeTutorialListChanged()  {
        return editModeTutorialListSet;
      }

      public void setEditModeTutorialList(FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig editModeTutorialList) {
        this.editModeTutorialListSet = true;
        this.editModeTutorialList = editModeTutorialList;
      }

      @Override
      public void mergeFrom(FeatureFlags.EditModeTutorialConfig src) {

        // The six scalars are filled before the two nested merges below. All of them are
        // independent, so the order does not change the outcome.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!minLaunchesBeforeFirstShowingSet && src.isMinLaunchesBeforeFirstShowingChanged()) {
          setMinLaunchesBeforeFirstShowing(src.getMinLaunchesBeforeFirstShowing());
        }

        if (!minLaunchesBeforeSecondShowingSet && src.isMinLaunchesBeforeSecondShowingChanged()) {
          setMinLaunchesBeforeSecondShowing(src.getMinLaunchesBeforeSecondShowing());
        }

        if (!minLaunchesWithoutUserInteractionBeforeFirstShowingSet && src.isMinLaunchesWithoutUserInteractionBeforeFirstShowingChanged()) {
          setMinLaunchesWithoutUserInteractionBeforeFirstShowing(src.getMinLaunchesWithoutUserInteractionBeforeFirstShowing());
        }

        if (!minLaunchesWithoutUserInteractionBeforeSecondShowingSet && src.isMinLaunchesWithoutUserInteractionBeforeSecondShowingChanged()) {
          setMinLaunchesWithoutUserInteractionBeforeSecondShowing(src.getMinLaunchesWithoutUserInteractionBeforeSecondShowing());
        }

        if (!editModeTutorialTypeSet && src.isEditModeTutorialTypeChanged()) {
          setEditModeTutorialType(src.getEditModeTutorialType());
        }

        // Recurses into options and animation after the scalar fields; src must supply non-null
        // nested objects.
        editModeTutorialSlide.mergeFrom(src.getEditModeTutorialSlide());

        // AnimationImpl.mergeFrom has a single field, so this call copies at most the animation
        // type.
        editModeTutorialList.mergeFrom(src.getEditModeTutorialList());
      }

      /**
       * Single-field config; the default name is a plain literal.
       */
      public static class AnimationImpl implements FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig {
        /**
         * The default "pulsar" is returned until it is set.
         */
        private String animationType = "pulsar";
        private boolean animationTypeSet = false;

        @Override
        public String getAnimationType()  {
          return animationType;
        }

        @Override
        public boolean isAnimationTypeChanged()  {
          return animationTypeSet;
        }

        public void setAnimationType(String animationType) {
          this.animationTypeSet = true;
          this.animationType = animationType;
        }

        @Override
        public void mergeFrom(FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig src) {

          if (!animationTypeSet && src.isAnimationTypeChanged()) {
            setAnimationType(src.getAnimationType());
          }
        }
      }

      /**
       * showHint and showArrow default to true, showOnce to false.
       */
      public static class OptionsImpl implements FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig {
        /**
         * The pulsar flag starts false; the close and click-everywhere flags start true. All are
         * unset.
         */
        private Boolean addPulsarOnEditModeTutorialSlide = false;
        private boolean addPulsarOnEditModeTutorialSlideSet = false;
        private Boolean addCloseOnEditModeTutorialSlide = true;
        private boolean addCloseOnEditModeTutorialSlideSet = false;
        private Boolean closeOnClickEverywhereInEditModeTutorialSlide = true;
        private boolean closeOnClickEverywhereInEditModeTutorialSlideSet = false;

        @Override
        public Boolean getAddPulsarOnEditModeTutorialSlide()  {
          return addPulsarOnEditModeTutorialSlide;
        }

        @Override
        public boolean isAddPulsarOnEditModeTutorialSlideChanged()  {
          return addPulsarOnEditModeTutorialSlideSet;
        }

        public void setAddPulsarOnEditModeTutorialSlide(Boolean addPulsarOnEditModeTutorialSlide) {
          this.addPulsarOnEditModeTutorialSlideSet = true;
          this.addPulsarOnEditModeTutorialSlide = addPulsarOnEditModeTutorialSlide;
        }

        @Override
        public Boolean getAddCloseOnEditModeTutorialSlide()  {
          return addCloseOnEditModeTutorialSlide;
        }

        @Override
        public boolean isAddCloseOnEditModeTutorialSlideChanged()  {
          return addCloseOnEditModeTutorialSlideSet;
        }

        public void setAddCloseOnEditModeTutorialSlide(Boolean addCloseOnEditModeTutorialSlide) {
          this.addCloseOnEditModeTutorialSlideSet = true;
          this.addCloseOnEditModeTutorialSlide = addCloseOnEditModeTutorialSlide;
        }

        @Override
        public Boolean getCloseOnClickEverywhereInEditModeTutorialSlide()  {
          return closeOnClickEverywhereInEditModeTutorialSlide;
        }

        @Override
        public boolean isCloseOnClickEverywhereInEditModeTutorialSlideChanged()  {
          return closeOnClickEverywhereInEditModeTutorialSlideSet;
        }

        public void setCloseOnClickEverywhereInEditModeTutorialSlide(Boolean closeOnClickEverywhereInEditModeTutorialSlide) {
          this.closeOnClickEverywhereInEditModeTutorialSlideSet = true;
          this.closeOnClickEverywhereInEditModeTutorialSlide = closeOnClickEverywhereInEditModeTutorialSlide;
        }

        @Override
        public void mergeFrom(FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig src) {

          // Three independent blocks.
          if (!addPulsarOnEditModeTutorialSlideSet && src.isAddPulsarOnEditModeTutorialSlideChanged()) {
            setAddPulsarOnEditModeTutorialSlide(src.getAddPulsarOnEditModeTutorialSlide());
          }

          if (!addCloseOnEditModeTutorialSlideSet && src.isAddCloseOnEditModeTutorialSlideChanged()) {
            setAddCloseOnEditModeTutorialSlide(src.getAddCloseOnEditModeTutorialSlide());
          }

          if (!closeOnClickEverywhereInEditModeTutorialSlideSet && src.isCloseOnClickEverywhereInEditModeTutorialSlideChanged()) {
            setCloseOnClickEverywhereInEditModeTutorialSlide(src.getCloseOnClickEverywhereInEditModeTutorialSlide());
          }
        }
      }
    }

    /**
     * Merge sets the enabled flag if unset, then recurses into buttons and texts; both nested
     * objects on src must be non-null.
     */
    public static class ComposeSettings implements FeatureFlags.MassOperationsSearchConfig {
      /**
       * enabled starts false; actions and colors are nested blocks created fresh for each
       * instance.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      /**
       * ButtonsImpl nests two more button objects, also created per instance.
       */
      private FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig actions = new ComposeSettings.ButtonsImpl();
      private boolean actionsSet = false;
      private FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig colors = new ComposeSettings.TextsImpl();
      private boolean colorsSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig getActions()  {
        return actions;
      }

      @Override
      public boolean isActionsChanged()  {
        return actionsSet;
      }

      public void setActions(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig actions) {
        this.actionsSet = true;
        this.actions = actions;
      }

      @Override
      public FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig getColors()  {
        return colors;
      }

      @Override
      public boolean isColorsChanged()  {
        return colorsSet;
      }

      public void setColors(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig colors) {
        this.colorsSet = true;
        this.colors = colors;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsSearchConfig src) {

        // The flag block runs first, then the two nested merges. None of them reads another's
        // result.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        // Descends into the button pair, each of which fills main and overflow separately.
        actions.mergeFrom(src.getActions());

        // TextsImpl fills its four color strings separately.
        colors.mergeFrom(src.getColors());
      }

      /**
       * Text fields default to null, so unset texts read as null rather than empty.
       */
      public static class TextsImpl implements FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig {
        /**
         * All four strings start null.
         */
        private String plateTextInactive = null;
        private boolean plateTextInactiveSet = false;
        private String plateTextActive = null;
        private boolean plateTextActiveSet = false;
        private String plateBg = null;
        private boolean plateBgSet = false;
        private String plateIcon = null;
        private boolean plateIconSet = false;

        @Override
        public String getPlateTextInactive()  {
          return plateTextInactive;
        }

        @Override
        public boolean isPlateTextInactiveChanged()  {
          return plateTextInactiveSet;
        }

        public void setPlateTextInactive(String plateTextInactive) {
          this.plateTextInactiveSet = true;
          this.plateTextInactive = plateTextInactive;
        }

        @Override
        public String getPlateTextActive()  {
          return plateTextActive;
        }

        @Override
        public boolean isPlateTextActiveChanged()  {
          return plateTextActiveSet;
        }

        public void setPlateTextActive(String plateTextActive) {
          this.plateTextActiveSet = true;
          this.plateTextActive = plateTextActive;
        }

        @Override
        public String getPlateBg()  {
          return plateBg;
        }

        @Override
        public boolean isPlateBgChanged()  {
          return plateBgSet;
        }

        public void setPlateBg(String plateBg) {
          this.plateBgSet = true;
          this.plateBg = plateBg;
        }

        @Override
        public String getPlateIcon()  {
          return plateIcon;
        }

        @Override
        public boolean isPlateIconChanged()  {
          return plateIconSet;
        }

        public void setPlateIcon(String plateIcon) {
          this.plateIconSet = true;
          this.plateIcon = plateIcon;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig src) {

          // Four independent blocks.
          if (!plateTextInactiveSet && src.isPlateTextInactiveChanged()) {
            setPlateTextInactive(src.getPlateTextInactive());
          }

          if (!plateTextActiveSet && src.isPlateTextActiveChanged()) {
            setPlateTextActive(src.getPlateTextActive());
          }

          if (!plateBgSet && src.isPlateBgChanged()) {
            setPlateBg(src.getPlateBg());
          }

          if (!plateIconSet && src.isPlateIconChanged()) {
            setPlateIcon(src.getPlateIcon());
          }
        }
      }

      /**
       * The left and right buttons are merged separately, each by its own set flags.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig {
        /**
         * LeftButtonImpl backs hasUnreadMail and RightButtonImpl backs noUnreadMail.
         */
        private FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig hasUnreadMail = new ButtonsImpl.LeftButtonImpl();
        private boolean hasUnreadMailSet = false;
        private FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig noUnreadMail = new ButtonsImpl.RightButtonImpl();
        private boolean noUnreadMailSet = false;

        @Override
        public FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig getHasUnreadMail()  {
          return hasUnreadMail;
        }

        @Override
        public boolean isHasUnreadMailChanged()  {
          return hasUnreadMailSet;
        }

        public void setHasUnreadMail(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig hasUnreadMail) {
          this.hasUnreadMailSet = true;
          this.hasUnreadMail = hasUnreadMail;
        }

        @Override
        public FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig getNoUnreadMail()  {
          return noUnreadMail;
        }

        @Override
        public boolean isNoUnreadMailChanged()  {
          return noUnreadMailSet;
        }

        public void setNoUnreadMail(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig noUnreadMail) {
          this.noUnreadMailSet = true;
          this.noUnreadMail = noUnreadMail;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig src) {

          // src.getHasUnreadMail() and src.getNoUnreadMail() must be non-null.
          hasUnreadMail.mergeFrom(src.getHasUnreadMail());

          // Runs after hasUnreadMail; the two nested merges share no state.
          noUnreadMail.mergeFrom(src.getNoUnreadMail());
        }

        /**
         * type defaults to "just_text" and actions to an immutable empty list.
         */
        public static class RightButtonImpl implements FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig {
          /**
           * main starts "just_text" and overflow as an immutable empty list.
           */
          private String main = "just_text";
          private boolean mainSet = false;
          private List<String> overflow = Collections.emptyList();
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig src) {

            // main and overflow merge separately.
            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
            }
          }
        }

        /**
         * The left button defaults to "select_all" with no actions.
         */
        public static class LeftButtonImpl implements FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig {
          /**
           * main starts "select_all"; overflow is empty and immutable.
           */
          private String main = "select_all";
          private boolean mainSet = false;
          private List<String> overflow = Collections.emptyList();
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig src) {

            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
            }
          }
        }
      }
    }

    /**
     * Same structure and merge rules as ComposeSettings, but for the any-folder variant.
     */
    public static class SelectionSettings implements FeatureFlags.MassOperationsAnyFolderConfig {
      /**
       * The same layout as ComposeSettings: enabled starts false, plus per-instance actions and
       * colors blocks.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig actions = new SelectionSettings.ButtonsImpl();
      private boolean actionsSet = false;
      private FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig colors = new SelectionSettings.TextsImpl();
      private boolean colorsSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig getActions()  {
        return actions;
      }

      @Override
      public boolean isActionsChanged()  {
        return actionsSet;
      }

      public void setActions(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig actions) {
        this.actionsSet = true;
        this.actions = actions;
      }

      @Override
      public FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig getColors()  {
        return colors;
      }

      @Override
      public boolean isColorsChanged()  {
        return colorsSet;
      }

      public void setColors(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig colors) {
        this.colorsSet = true;
        this.colors = colors;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        // Recurses into the any-folder button pair.
        actions.mergeFrom(src.getActions());

        colors.mergeFrom(src.getColors());
      }

      /**
       * Four color strings, all null until set, merged one by one.
       */
      public static class TextsImpl implements FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig {
        private String plateTextInactive = null;
        private boolean plateTextInactiveSet = false;
        private String plateTextActive = null;
        private boolean plateTextActiveSet = false;
        private String plateBg = null;
        private boolean plateBgSet = false;
        private String plateIcon = null;
        private boolean plateIconSet = false;

        @Override
        public String getPlateTextInactive()  {
          return plateTextInactive;
        }

        @Override
        public boolean isPlateTextInactiveChanged()  {
          return plateTextInactiveSet;
        }

        public void setPlateTextInactive(String plateTextInactive) {
          this.plateTextInactiveSet = true;
          this.plateTextInactive = plateTextInactive;
        }

        @Override
        public String getPlateTextActive()  {
          return plateTextActive;
        }

        @Override
        public boolean isPlateTextActiveChanged()  {
          return plateTextActiveSet;
        }

        public void setPlateTextActive(String plateTextActive) {
          this.plateTextActiveSet = true;
          this.plateTextActive = plateTextActive;
        }

        @Override
        public String getPlateBg()  {
          return plateBg;
        }

        @Override
        public boolean isPlateBgChanged()  {
          return plateBgSet;
        }

        public void setPlateBg(String plateBg) {
          this.plateBgSet = true;
          this.plateBg = plateBg;
        }

        @Override
        public String getPlateIcon()  {
          return plateIcon;
        }

        @Override
        public boolean isPlateIconChanged()  {
          return plateIconSet;
        }

        public void setPlateIcon(String plateIcon) {
          this.plateIconSet = true;
          this.plateIcon = plateIcon;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig src) {

          if (!plateTextInactiveSet && src.isPlateTextInactiveChanged()) {
            setPlateTextInactive(src.getPlateTextInactive());
          }

          if (!plateTextActiveSet && src.isPlateTextActiveChanged()) {
            setPlateTextActive(src.getPlateTextActive());
          }

          if (!plateBgSet && src.isPlateBgChanged()) {
            setPlateBg(src.getPlateBg());
          }

          if (!plateIconSet && src.isPlateIconChanged()) {
            setPlateIcon(src.getPlateIcon());
          }
        }
      }

      /**
       * Buttons are merged recursively, left then right.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig {
        /**
         * The left and right button objects are created per instance.
         */
        private FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig hasUnreadMail = new ButtonsImpl.LeftButtonImpl();
        private boolean hasUnreadMailSet = false;
        private FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig noUnreadMail = new ButtonsImpl.RightButtonImpl();
        private boolean noUnreadMailSet = false;

        @Override
        public FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig getHasUnreadMail()  {
          return hasUnreadMail;
        }

        @Override
        public boolean isHasUnreadMailChanged()  {
          return hasUnreadMailSet;
        }

        public void setHasUnreadMail(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig hasUnreadMail) {
          this.hasUnreadMailSet = true;
          this.hasUnreadMail = hasUnreadMail;
        }

        @Override
        public FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig getNoUnreadMail()  {
          return noUnreadMail;
        }

        @Override
        public boolean isNoUnreadMailChanged()  {
          return noUnreadMailSet;
        }

        public void setNoUnreadMail(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig noUnreadMail) {
          this.noUnreadMailSet = true;
          this.noUnreadMail = noUnreadMail;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig src) {

          // With these default objects, src.getHasUnreadMail() and src.getNoUnreadMail() must both
          // be non-null.
          hasUnreadMail.mergeFrom(src.getHasUnreadMail());

          noUnreadMail.mergeFrom(src.getNoUnreadMail());
        }

        /**
         * main starts "just_text" and overflow is empty.
         */
        public static class RightButtonImpl implements FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig {
          private String main = "just_text";
          private boolean mainSet = false;
          private List<String> overflow = Collections.emptyList();
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig src) {

            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
            }
          }
        }

        /**
         * main starts "select_all" and overflow is empty.
         */
        public static class LeftButtonImpl implements FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig {
          private String main = "select_all";
          private boolean mainSet = false;
          private List<String> overflow = Collections.emptyList();
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig src) {

            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
            }
          }
        }
      }
    }

    /**
     * enabled defaults to true here, unlike the other mass-operation configs.
     */
    public static class EditSettings implements FeatureFlags.MassOperationsConfig {
      /**
       * enabled starts true but unset, so a source's explicit false still turns it off.
       */
      private Boolean enabled = true;
      private boolean enabledSet = false;
      /**
       * The default folder ids match the string keys of the colors map in ToolbarSettings; change
       * both together.
       */
      private List<Long> folders = Arrays.asList(new Long[]{500011L, 500012L, 500013L});
      /**
       * Unset despite its three default ids. A source's folder list replaces all three when it is
       * copied.
       */
      private boolean foldersSet = false;
      /**
       * Per-instance ButtonsImpl and TextsImpl objects, as in the other mass-operation configs.
       */
      private FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig actions = new EditSettings.ButtonsImpl();
      private boolean actionsSet = false;
      private FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig colors = new EditSettings.TextsImpl();
      private boolean colorsSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public List<Long> getFolders()  {
        return folders;
      }

      @Override
      public boolean isFoldersChanged()  {
        return foldersSet;
      }

      public void setFolders(List<Long> folders) {
        this.foldersSet = true;
        this.folders = folders;
      }

      @Override
      public FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig getActions()  {
        return actions;
      }

      @Override
      public boolean isActionsChanged()  {
        return actionsSet;
      }

      public void setActions(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig actions) {
        this.actionsSet = true;
        this.actions = actions;
      }

      @Override
      public FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig getColors()  {
        return colors;
      }

      @Override
      public boolean isColorsChanged()  {
        return colorsSet;
      }

      public void setColors(FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig colors) {
        this.colorsSet = true;
        this.colors = colors;
      }

      @Override
      public void mergeFrom(FeatureFlags.MassOperationsConfig src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        // The folder id list is taken whole from src only when unset here.
        if (!foldersSet && src.isFoldersChanged()) {
          setFolders(src.getFolders());
        }

        // Both nested merges run whatever actionsSet and colorsSet say.
        actions.mergeFrom(src.getActions());

        colors.mergeFrom(src.getColors());
      }

      /**
       * Four null color strings, filled one by one.
       */
      public static class TextsImpl implements FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig {
        private String plateTextInactive = null;
        private boolean plateTextInactiveSet = false;
        private String plateTextActive = null;
        private boolean plateTextActiveSet = false;
        private String plateBg = null;
        private boolean plateBgSet = false;
        private String plateIcon = null;
        private boolean plateIconSet = false;

        @Override
        public String getPlateTextInactive()  {
          return plateTextInactive;
        }

        @Override
        public boolean isPlateTextInactiveChanged()  {
          return plateTextInactiveSet;
        }

        public void setPlateTextInactive(String plateTextInactive) {
          this.plateTextInactiveSet = true;
          this.plateTextInactive = plateTextInactive;
        }

        @Override
        public String getPlateTextActive()  {
          return plateTextActive;
        }

        @Override
        public boolean isPlateTextActiveChanged()  {
          return plateTextActiveSet;
        }

        public void setPlateTextActive(String plateTextActive) {
          this.plateTextActiveSet = true;
          this.plateTextActive = plateTextActive;
        }

        @Override
        public String getPlateBg()  {
          return plateBg;
        }

        @Override
        public boolean isPlateBgChanged()  {
          return plateBgSet;
        }

        public void setPlateBg(String plateBg) {
          this.plateBgSet = true;
          this.plateBg = plateBg;
        }

        @Override
        public String getPlateIcon()  {
          return plateIcon;
        }

        @Override
        public boolean isPlateIconChanged()  {
          return plateIconSet;
        }

        public void setPlateIcon(String plateIcon) {
          this.plateIconSet = true;
          this.plateIcon = plateIcon;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig src) {

          if (!plateTextInactiveSet && src.isPlateTextInactiveChanged()) {
            setPlateTextInactive(src.getPlateTextInactive());
          }

          if (!plateTextActiveSet && src.isPlateTextActiveChanged()) {
            setPlateTextActive(src.getPlateTextActive());
          }

          if (!plateBgSet && src.isPlateBgChanged()) {
            setPlateBg(src.getPlateBg());
          }

          if (!plateIconSet && src.isPlateIconChanged()) {
            setPlateIcon(src.getPlateIcon());
          }
        }
      }

      /**
       * Same recursive button merge as the other ButtonsImpl classes.
       */
      public static class ButtonsImpl implements FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig {
        /**
         * The default buttons are the LeftButtonImpl and RightButtonImpl nested below.
         */
        private FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig hasUnreadMail = new ButtonsImpl.LeftButtonImpl();
        private boolean hasUnreadMailSet = false;
        private FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig noUnreadMail = new ButtonsImpl.RightButtonImpl();
        private boolean noUnreadMailSet = false;

        @Override
        public FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig getHasUnreadMail()  {
          return hasUnreadMail;
        }

        @Override
        public boolean isHasUnreadMailChanged()  {
          return hasUnreadMailSet;
        }

        public void setHasUnreadMail(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig hasUnreadMail) {
          this.hasUnreadMailSet = true;
          this.hasUnreadMail = hasUnreadMail;
        }

        @Override
        public FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig getNoUnreadMail()  {
          return noUnreadMail;
        }

        @Override
        public boolean isNoUnreadMailChanged()  {
          return noUnreadMailSet;
        }

        public void setNoUnreadMail(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig noUnreadMail) {
          this.noUnreadMailSet = true;
          this.noUnreadMail = noUnreadMail;
        }

        @Override
        public void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig src) {

          hasUnreadMail.mergeFrom(src.getHasUnreadMail());

          noUnreadMail.mergeFrom(src.getNoUnreadMail());
        }

        /**
         * The default action list is fixed-size from Arrays.asList; replace it with setActions
         * rather than adding to it.
         */
        public static class RightButtonImpl implements FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig {
          private String main = "just_text";
          private boolean mainSet = false;
          /**
           * Both buttons hold the same four action names by default. Each button builds its own
           * fixed-size list, so setting an element in one leaves the other unchanged.
           */
          private List<String> overflow = Arrays.asList(new String[]{"mark_all_read", "select_all", "delete_all",
              "mute_unmute_notifications"});
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig src) {

            // main and overflow fill in separately.
            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
            }
          }
        }

        /**
         * Left defaults to type "edit" and shares the same default action names as the right
         * button, in separate list objects.
         */
        public static class LeftButtonImpl implements FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig {
          /**
           * main starts "edit", unlike the "just_text" of the right button.
           */
          private String main = "edit";
          private boolean mainSet = false;
          private List<String> overflow = Arrays.asList(new String[]{"mark_all_read", "select_all", "delete_all",
              "mute_unmute_notifications"});
          private boolean overflowSet = false;

          @Override
          public String getMain()  {
            return main;
          }

          @Override
          public boolean isMainChanged()  {
            return mainSet;
          }

          public void setMain(String main) {
            this.mainSet = true;
            this.main = main;
          }

          @Override
          public List<String> getOverflow()  {
            return overflow;
          }

          @Override
          public boolean isOverflowChanged()  {
            return overflowSet;
          }

          public void setOverflow(List<String> overflow) {
            this.overflowSet = true;
            this.overflow = overflow;
          }

          @Override
          public void mergeFrom(FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig src) {

            if (!mainSet && src.isMainChanged()) {
              setMain(src.getMain());
            }

            // An explicit empty list in the source replaces the four default names here.
            if (!overflowSet && src.isOverflowChanged()) {
              setOverflow(src.getOverflow());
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
      /**
       * All Boolean flags start false, folders starts empty, and all are unset.
       */
      private Boolean showSubject = false;
      private boolean showSubjectSet = false;
      private List<Long> folders = Collections.emptyList();
      private boolean foldersSet = false;
      /**
       * A LabelsImpl per instance, merged field by field.
       */
      private FeatureFlags.MetaSource.MetaThreadSource status = new ToolbarSettings.LabelsImpl();
      private boolean statusSet = false;
      /**
       * Double-brace initialisation creates an anonymous HashMap subclass per instance, filled at
       * construction. It does not count as set, so a source's colors still replace it whole on
       * merge.
       */
      private Map<String, FeatureFlags.MetaSource.ColorPairSource> colors = new HashMap<String, FeatureFlags.MetaSource.ColorPairSource>() {
        {
          // Each ColorsImpl created here is new for every ToolbarSettings, so edits through one
          // config's map never reach another's.
          ToolbarSettings.ColorsImpl blueColors = new ToolbarSettings.ColorsImpl();
          // Setting colors through the setters marks them set inside ColorsImpl, but ColorsImpl
          // exposes no set flags, so it has no effect on merging.
          blueColors.setFg("#ff4F6DDC");
          blueColors.setBg("#ffffffff");
          // put runs inside the anonymous subclass's instance initializer, so it is called on the
          // map itself while each ToolbarSettings is constructed.
          put("500011", blueColors);
          ToolbarSettings.ColorsImpl greenColors = new ToolbarSettings.ColorsImpl();
          greenColors.setFg("#ff07bb3f");
          greenColors.setBg("#ffffffff");
          put("500012", greenColors);
          ToolbarSettings.ColorsImpl orangeColors = new ToolbarSettings.ColorsImpl();
          orangeColors.setFg("#fffc8a15");
          orangeColors.setBg("#ffffffff");
          put("500013", orangeColors);
        }
      };
      /**
       * Stays false while the map holds its three pre-filled entries.
       */
      private boolean colorsSet = false;
      private Boolean showNewCounter = false;
      private boolean showNewCounterSet = false;
      private Boolean boldDomainsEnabled = false;
      private boolean boldDomainsEnabledSet = false;
      private Boolean undoEnabled = false;
      private boolean undoEnabledSet = false;

      @Override
      public Boolean getShowSubject()  {
        return showSubject;
      }

      @Override
      public boolean isShowSubjectChanged()  {
        return showSubjectSet;
      }

      public void setShowSubject(Boolean showSubject) {
        this.showSubjectSet = true;
        this.showSubject = showSubject;
      }

      @Override
      public List<Long> getFolders()  {
        return folders;
      }

      @Override
      public boolean isFoldersChanged()  {
        return foldersSet;
      }

      public void setFolders(List<Long> folders) {
        this.foldersSet = true;
        this.folders = folders;
      }

      @Override
      public FeatureFlags.MetaSource.MetaThreadSource getStatus()  {
        return status;
      }

      @Override
      public boolean isStatusChanged()  {
        return statusSet;
      }

      public void setStatus(FeatureFlags.MetaSource.MetaThreadSource status) {
        this.statusSet = true;
        this.status = status;
      }

      @Override
      public Map<String, FeatureFlags.MetaSource.ColorPairSource> getColors()  {
        return colors;
      }

      @Override
      public boolean isColorsChanged()  {
        return colorsSet;
      }

      public void setColors(Map<String, FeatureFlags.MetaSource.ColorPairSource> colors) {
        this.colorsSet = true;
        this.colors = colors;
      }

      @Override
      public Boolean getShowNewCounter()  {
        return showNewCounter;
      }

      @Override
      public boolean isShowNewCounterChanged()  {
        return showNewCounterSet;
      }

      public void setShowNewCounter(Boolean showNewCounter) {
        this.showNewCounterSet = true;
        this.showNewCounter = showNewCounter;
      }

      @Override
      public Boolean getBoldDomainsEnabled()  {
        return boldDomainsEnabled;
      }

      @Override
      public boolean isBoldDomainsEnabledChanged()  {
        return boldDomainsEnabledSet;
      }

      public void setBoldDomainsEnabled(Boolean boldDomainsEnabled) {
        this.boldDomainsEnabledSet = true;
        this.boldDomainsEnabled = boldDomainsEnabled;
      }

      @Override
      public Boolean getUndoEnabled()  {
        return undoEnabled;
      }

      @Override
      public boolean isUndoEnabledChanged()  {
        return undoEnabledSet;
      }

      public void setUndoEnabled(Boolean undoEnabled) {
        this.undoEnabledSet = true;
        this.undoEnabled = undoEnabled;
      }

      @Override
      public void mergeFrom(FeatureFlags.MetaSource src) {

        // Six steps: five flag-gated copies and one recursive merge into status.
        if (!showSubjectSet && src.isShowSubjectChanged()) {
          setShowSubject(src.getShowSubject());
        }

        if (!foldersSet && src.isFoldersChanged()) {
          setFolders(src.getFolders());
        }

        // labels is merged field by field, while colors below is replaced as a whole map.
        status.mergeFrom(src.getStatus());

        if (!colorsSet && src.isColorsChanged()) {
          // After this, the two configs share the source's map object, whatever map class the
          // source used.
          setColors(src.getColors());
        }

        if (!showNewCounterSet && src.isShowNewCounterChanged()) {
          setShowNewCounter(src.getShowNewCounter());
        }

        if (!boldDomainsEnabledSet && src.isBoldDomainsEnabledChanged()) {
          setBoldDomainsEnabled(src.getBoldDomainsEnabled());
        }

        if (!undoEnabledSet && src.isUndoEnabledChanged()) {
          setUndoEnabled(src.getUndoEnabled());
        }
      }

      /**
       * Defaults apply to any ColorsImpl created without setters; there is no mergeFrom here.
       */
      public static class ColorsImpl implements FeatureFlags.MetaSource.ColorPairSource {
        /**
         * fg and bg start as eight-hex-digit strings with a leading #. The setters store any
         * string without checking it.
         */
        private String fg = "#ffffffff";
        private boolean fgSet = false;
        private String bg = "#ff0086b2";
        private boolean bgSet = false;

        @Override
        public String getFg()  {
          return fg;
        }

        public void setFg(String fg) {
          this.fgSet = true;
          this.fg = fg;
        }

        @Override
        public String getBg()  {
          return bg;
        }

        public void setBg(String bg) {
          this.bgSet = true;
          this.bg = bg;
        }
      }

      /**
       * mode defaults to "force_disabled"; the text fields default to empty strings.
       */
      public static class LabelsImpl implements FeatureFlags.MetaSource.MetaThreadSource {
        /**
         * Three strings start empty and defaultPolicy starts "force_disabled".
         */
        private String forceEnabled = "";
        private boolean forceEnabledSet = false;
        private String forceDisabled = "";
        private boolean forceDisabledSet = false;
        private String useUiFlag = "";
        private boolean useUiFlagSet = false;
        private String defaultPolicy = "force_disabled";
        private boolean defaultPolicySet = false;

        @Override
        public String getForceEnabled()  {
          return forceEnabled;
        }

        @Override
        public boolean isForceEnabledChanged()  {
          return forceEnabledSet;
        }

        public void setForceEnabled(String forceEnabled) {
          this.forceEnabledSet = true;
          this.forceEnabled = forceEnabled;
        }

        @Override
        public String getForceDisabled()  {
          return forceDisabled;
        }

        @Override
        public boolean isForceDisabledChanged()  {
          return forceDisabledSet;
        }

        public void setForceDisabled(String forceDisabled) {
          this.forceDisabledSet = true;
          this.forceDisabled = forceDisabled;
        }

        @Override
        public String getUseUiFlag()  {
          return useUiFlag;
        }

        @Override
        public boolean isUseUiFlagChanged()  {
          return useUiFlagSet;
        }

        public void setUseUiFlag(String useUiFlag) {
          this.useUiFlagSet = true;
          this.useUiFlag = useUiFlag;
        }

        @Override
        public String getDefaultPolicy()  {
          return defaultPolicy;
        }

        @Override
        public boolean isDefaultPolicyChanged()  {
          return defaultPolicySet;
        }

        public void setDefaultPolicy(String defaultPolicy) {
          this.defaultPolicySet = true;
          this.defaultPolicy = defaultPolicy;
        }

        @Override
        public void mergeFrom(FeatureFlags.MetaSource.MetaThreadSource src) {

          // Four independent blocks.
          if (!forceEnabledSet && src.isForceEnabledChanged()) {
            setForceEnabled(src.getForceEnabled());
          }

          if (!forceDisabledSet && src.isForceDisabledChanged()) {
            setForceDisabled(src.getForceDisabled());
          }

          if (!useUiFlagSet && src.isUseUiFlagChanged()) {
            setUseUiFlag(src.getUseUiFlag());
          }

          if (!defaultPolicySet && src.isDefaultPolicyChanged()) {
            setDefaultPolicy(src.getDefaultPolicy());
          }
        }
      }
    }

    /**
     * Two independent Boolean flags, each merged separately.
     */
    public static class PrivacySettings implements FeatureFlags.OauthButtonConfig {
      /**
       * Both flags start false.
       */
      private Boolean showEmail = false;
      private boolean showEmailSet = false;
      private Boolean showUserInfoMultipleAccounts = false;
      private boolean showUserInfoMultipleAccountsSet = false;

      @Override
      public Boolean getShowEmail()  {
        return showEmail;
      }

      @Override
      public boolean isShowEmailChanged()  {
        return showEmailSet;
      }

      public void setShowEmail(Boolean showEmail) {
        this.showEmailSet = true;
        this.showEmail = showEmail;
      }

      @Override
      public Boolean getShowUserInfoMultipleAccounts()  {
        return showUserInfoMultipleAccounts;
      }

      @Override
      public boolean isShowUserInfoMultipleAccountsChanged()  {
        return showUserInfoMultipleAccountsSet;
      }

      public void setShowUserInfoMultipleAccounts(Boolean showUserInfoMultipleAccounts) {
        this.showUserInfoMultipleAccountsSet = true;
        this.showUserInfoMultipleAccounts = showUserInfoMultipleAccounts;
      }

      @Override
      public void mergeFrom(FeatureFlags.OauthButtonConfig src) {

        if (!showEmailSet && src.isShowEmailChanged()) {
          setShowEmail(src.getShowEmail());
        }

        if (!showUserInfoMultipleAccountsSet && src.isShowUserInfoMultipleAccountsChanged()) {
          setShowUserInfoMultipleAccounts(src.getShowUserInfoMultipleAccounts());
        }
      }
    }

    /**
     * timeout defaults to 5000; the URLs and names are plain constants used until overridden.
     */
    public static class AmpSettings implements FeatureFlags.AmpSettingsConfig {
      /**
       * enabled and debug start false and timeout starts at 5000.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String iframeSrc = "https://iframe.example/pkgs/amp.viewer/1.0.1/iframe.html";
      private boolean iframeSrcSet = false;
      /**
       * The cdnHost default is a relative path, not a full URL, unlike iframeSrc and proxyHost.
       */
      private String cdnHost = "amp-lib/";
      private boolean cdnHostSet = false;
      private String proxyHost = "https://amproxy.example/";
      private boolean proxyHostSet = false;
      private Boolean debug = false;
      private boolean debugSet = false;
      private Integer timeout = 5000;
      private boolean timeoutSet = false;
      /**
       * viewerLogTag starts "AmpViewer".
       */
      private String viewerLogTag = "AmpViewer";
      private boolean viewerLogTagSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getIframeSrc()  {
        return iframeSrc;
      }

      @Override
      public boolean isIframeSrcChanged()  {
        return iframeSrcSet;
      }

      public void setIframeSrc(String iframeSrc) {
        this.iframeSrcSet = true;
        this.iframeSrc = iframeSrc;
      }

      @Override
      public String getCdnHost()  {
        return cdnHost;
      }

      @Override
      public boolean isCdnHostChanged()  {
        return cdnHostSet;
      }

      public void setCdnHost(String cdnHost) {
        this.cdnHostSet = true;
        this.cdnHost = cdnHost;
      }

      @Override
      public String getProxyHost()  {
        return proxyHost;
      }

      @Override
      public boolean isProxyHostChanged()  {
        return proxyHostSet;
      }

      public void setProxyHost(String proxyHost) {
        this.proxyHostSet = true;
        this.proxyHost = proxyHost;
      }

      @Override
      public Boolean getDebug()  {
        return debug;
      }

      @Override
      public boolean isDebugChanged()  {
        return debugSet;
      }

      public void setDebug(Boolean debug) {
        this.debugSet = true;
        this.debug = debug;
      }

      @Override
      public Integer getTimeout()  {
        return timeout;
      }

      @Override
      public boolean isTimeoutChanged()  {
        return timeoutSet;
      }

      public void setTimeout(Integer timeout) {
        this.timeoutSet = true;
        this.timeout = timeout;
      }

      @Override
      public String getViewerLogTag()  {
        return viewerLogTag;
      }

      @Override
      public boolean isViewerLogTagChanged()  {
        return viewerLogTagSet;
      }

      public void setViewerLogTag(String viewerLogTag) {
        this.viewerLogTagSet = true;
        this.viewerLogTag = viewerLogTag;
      }

      @Override
      public void mergeFrom(FeatureFlags.AmpSettingsConfig src) {

        // Seven independent blocks, one for each field.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!iframeSrcSet && src.isIframeSrcChanged()) {
          setIframeSrc(src.getIframeSrc());
        }

        if (!cdnHostSet && src.isCdnHostChanged()) {
          setCdnHost(src.getCdnHost());
        }

        if (!proxyHostSet && src.isProxyHostChanged()) {
          setProxyHost(src.getProxyHost());
        }

        if (!debugSet && src.isDebugChanged()) {
          setDebug(src.getDebug());
        }

        if (!timeoutSet && src.isTimeoutChanged()) {
          setTimeout(src.getTimeout());
        }

        if (!viewerLogTagSet && src.isViewerLogTagChanged()) {
          setViewerLogTag(src.getViewerLogTag());
        }
      }
    }

    /**
     * The URLs default to fixed values, while text and title default to empty.
     */
    public static class LegalSettings implements FeatureFlags.LicenseAgreementConfig {
      /**
       * agreementDate starts empty, as does changesHighLevelSummaryUrl; the two policy URLs start
       * non-empty.
       */
      private String agreementDate = "";
      private boolean agreementDateSet = false;
      private String privacyPolicyUrl = "https://legal.example/us/app/privacy/";
      private boolean privacyPolicyUrlSet = false;
      private String termsOfUseUrl = "https://legal.example/us/app/tou/";
      private boolean termsOfUseUrlSet = false;
      private String changesHighLevelSummaryUrl = "";
      private boolean changesHighLevelSummaryUrlSet = false;

      @Override
      public String getAgreementDate()  {
        return agreementDate;
      }

      @Override
      public boolean isAgreementDateChanged()  {
        return agreementDateSet;
      }

      public void setAgreementDate(String agreementDate) {
        this.agreementDateSet = true;
        this.agreementDate = agreementDate;
      }

      @Override
      public String getPrivacyPolicyUrl()  {
        return privacyPolicyUrl;
      }

      @Override
      public boolean isPrivacyPolicyUrlChanged()  {
        return privacyPolicyUrlSet;
      }

      public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrlSet = true;
        this.privacyPolicyUrl = privacyPolicyUrl;
      }

      @Override
      public String getTermsOfUseUrl()  {
        return termsOfUseUrl;
      }

      @Override
      public boolean isTermsOfUseUrlChanged()  {
        return termsOfUseUrlSet;
      }

      public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrlSet = true;
        this.termsOfUseUrl = termsOfUseUrl;
      }

      @Override
      public String getChangesHighLevelSummaryUrl()  {
        return changesHighLevelSummaryUrl;
      }

      @Override
      public boolean isChangesHighLevelSummaryUrlChanged()  {
        return changesHighLevelSummaryUrlSet;
      }

      public void setChangesHighLevelSummaryUrl(String changesHighLevelSummaryUrl) {
        this.changesHighLevelSummaryUrlSet = true;
        this.changesHighLevelSummaryUrl = changesHighLevelSummaryUrl;
      }

      @Override
      public void mergeFrom(FeatureFlags.LicenseAgreementConfig src) {

        // Four independent blocks.
        if (!agreementDateSet && src.isAgreementDateChanged()) {
          setAgreementDate(src.getAgreementDate());
        }

        if (!privacyPolicyUrlSet && src.isPrivacyPolicyUrlChanged()) {
          setPrivacyPolicyUrl(src.getPrivacyPolicyUrl());
        }

        if (!termsOfUseUrlSet && src.isTermsOfUseUrlChanged()) {
          setTermsOfUseUrl(src.getTermsOfUseUrl());
        }

        if (!changesHighLevelSummaryUrlSet && src.isChangesHighLevelSummaryUrlChanged()) {
          setChangesHighLevelSummaryUrl(src.getChangesHighLevelSummaryUrl());
        }
      }
    }

    /**
     * All counters default to 1 except maxItems, which is 10.
     */
    public static class BadgeSettings implements FeatureFlags.AppSyncConfig {
      /**
       * metaThreadOption, mailCheck and helpers start at 1; filters starts at 10.
       */
      private Integer metaThreadOption = 1;
      private boolean metaThreadOptionSet = false;
      private Integer mailCheck = 1;
      private boolean mailCheckSet = false;
      private Integer helpers = 1;
      private boolean helpersSet = false;
      private Integer filters = 10;
      private boolean filtersSet = false;

      @Override
      public Integer getMetaThreadOption()  {
        return metaThreadOption;
      }

      @Override
      public boolean isMetaThreadOptionChanged()  {
        return metaThreadOptionSet;
      }

      public void setMetaThreadOption(Integer metaThreadOption) {
        this.metaThreadOptionSet = true;
        this.metaThreadOption = metaThreadOption;
      }

      @Override
      public Integer getMailCheck()  {
        return mailCheck;
      }

      @Override
      public boolean isMailCheckChanged()  {
        return mailCheckSet;
      }

      public void setMailCheck(Integer mailCheck) {
        this.mailCheckSet = true;
        this.mailCheck = mailCheck;
      }

      @Override
      public Integer getHelpers()  {
        return helpers;
      }

      @Override
      public boolean isHelpersChanged()  {
        return helpersSet;
      }

      public void setHelpers(Integer helpers) {
        this.helpersSet = true;
        this.helpers = helpers;
      }

      @Override
      public Integer getFilters()  {
        return filters;
      }

      @Override
      public boolean isFiltersChanged()  {
        return filtersSet;
      }

      public void setFilters(Integer filters) {
        this.filtersSet = true;
        this.filters = filters;
      }

      @Override
      public void mergeFrom(FeatureFlags.AppSyncConfig src) {

        // Four independent blocks.
        if (!metaThreadOptionSet && src.isMetaThreadOptionChanged()) {
          setMetaThreadOption(src.getMetaThreadOption());
        }

        if (!mailCheckSet && src.isMailCheckChanged()) {
          setMailCheck(src.getMailCheck());
        }

        if (!helpersSet && src.isHelpersChanged()) {
          setHelpers(src.getHelpers());
        }

        if (!filtersSet && src.isFiltersChanged()) {
          setFilters(src.getFilters());
        }
      }
    }

    /**
     * sortBy defaults to "time" and limit to 10.
     */
    public static class TimeSettings implements FeatureFlags.ScheduleConfig {
      /**
       * scheduleSend starts false, defaultTab "time" and delay 10.
       */
      private Boolean scheduleSend = false;
      private boolean scheduleSendSet = false;
      private String defaultTab = "time";
      private boolean defaultTabSet = false;
      private Integer delay = 10;
      private boolean delaySet = false;

      @Override
      public Boolean getScheduleSend()  {
        return scheduleSend;
      }

      @Override
      public boolean isScheduleSendChanged()  {
        return scheduleSendSet;
      }

      public void setScheduleSend(Boolean scheduleSend) {
        this.scheduleSendSet = true;
        this.scheduleSend = scheduleSend;
      }

      @Override
      public String getDefaultTab()  {
        return defaultTab;
      }

      @Override
      public boolean isDefaultTabChanged()  {
        return defaultTabSet;
      }

      public void setDefaultTab(String defaultTab) {
        this.defaultTabSet = true;
        this.defaultTab = defaultTab;
      }

      @Override
      public Integer getDelay()  {
        return delay;
      }

      @Override
      public boolean isDelayChanged()  {
        return delaySet;
      }

      public void setDelay(Integer delay) {
        this.delaySet = true;
        this.delay = delay;
      }

      @Override
      public void mergeFrom(FeatureFlags.ScheduleConfig src) {

        // Three independent blocks.
        if (!scheduleSendSet && src.isScheduleSendChanged()) {
          setScheduleSend(src.getScheduleSend());
        }

        if (!defaultTabSet && src.isDefaultTabChanged()) {
          setDefaultTab(src.getDefaultTab());
        }

        if (!delaySet && src.isDelayChanged()) {
          setDelay(src.getDelay());
        }
      }
    }

    /**
     * The default categories list holds the same names as the categories field in
     * FeatureFlagsImpl, but as a separate object.
     */
    public static class InboxSettings implements FeatureFlags.ChangeCategoryConfig {
      /**
       * Both category lists start empty; allowFilterCreation starts true.
       */
      private List<String> allowChangeExistingCategoryIn = Collections.emptyList();
      private boolean allowChangeExistingCategoryInSet = false;
      private List<String> allowAssignCategoryIn = Collections.emptyList();
      private boolean allowAssignCategoryInSet = false;
      private Boolean allowFilterCreation = true;
      private boolean allowFilterCreationSet = false;
      /**
       * A fixed-size list of six names, a separate object from searchTransactionCategories in
       * FeatureFlagsImpl.
       */
      private List<String> transactionCategoriesOrder = Arrays.asList(new String[]{"order", "finance", "registration", "travel", "event",
          "fees"});
      private boolean transactionCategoriesOrderSet = false;

      @Override
      public List<String> getAllowChangeExistingCategoryIn()  {
        return allowChangeExistingCategoryIn;
      }

      @Override
      public boolean isAllowChangeExistingCategoryInChanged()  {
        return allowChangeExistingCategoryInSet;
      }

      public void setAllowChangeExistingCategoryIn(List<String> allowChangeExistingCategoryIn) {
        this.allowChangeExistingCategoryInSet = true;
        this.allowChangeExistingCategoryIn = allowChangeExistingCategoryIn;
      }

      @Override
      public List<String> getAllowAssignCategoryIn()  {
        return allowAssignCategoryIn;
      }

      @Override
      public boolean isAllowAssignCategoryInChanged()  {
        return allowAssignCategoryInSet;
      }

      public void setAllowAssignCategoryIn(List<String> allowAssignCategoryIn) {
        this.allowAssignCategoryInSet = true;
        this.allowAssignCategoryIn = allowAssignCategoryIn;
      }

      @Override
      public Boolean getAllowFilterCreation()  {
        return allowFilterCreation;
      }

      @Override
      public boolean isAllowFilterCreationChanged()  {
        return allowFilterCreationSet;
      }

      public void setAllowFilterCreation(Boolean allowFilterCreation) {
        this.allowFilterCreationSet = true;
        this.allowFilterCreation = allowFilterCreation;
      }

      @Override
      public List<String> getTransactionCategoriesOrder()  {
        return transactionCategoriesOrder;
      }

      @Override
      public boolean isTransactionCategoriesOrderChanged()  {
        return transactionCategoriesOrderSet;
      }

      public void setTransactionCategoriesOrder(List<String> transactionCategoriesOrder) {
        this.transactionCategoriesOrderSet = true;
        this.transactionCategoriesOrder = transactionCategoriesOrder;
      }

      @Override
      public void mergeFrom(FeatureFlags.ChangeCategoryConfig src) {

        if (!allowChangeExistingCategoryInSet && src.isAllowChangeExistingCategoryInChanged()) {
          setAllowChangeExistingCategoryIn(src.getAllowChangeExistingCategoryIn());
        }

        if (!allowAssignCategoryInSet && src.isAllowAssignCategoryInChanged()) {
          setAllowAssignCategoryIn(src.getAllowAssignCategoryIn());
        }

        if (!allowFilterCreationSet && src.isAllowFilterCreationChanged()) {
          setAllowFilterCreation(src.getAllowFilterCreation());
        }

        // A source's order list replaces the six defaults whole.
        if (!transactionCategoriesOrderSet && src.isTransactionCategoriesOrderChanged()) {
          setTransactionCategoriesOrder(src.getTransactionCategoriesOrder());
        }
      }
    }

    /**
     * groups and configs are replaced whole from src when unset; entries are not merged
     * individually.
     */
    public static class AttachmentSettings implements FeatureFlags.ResourcesConfig {
      /**
       * overridden starts false; drawable and strings start as immutable empty lists.
       */
      private Boolean overridden = false;
      private boolean overriddenSet = false;
      private List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig> drawable = Collections.emptyList();
      private boolean drawableSet = false;
      private List<FeatureFlags.ResourcesConfig.StringResEntryConfig> strings = Collections.emptyList();
      private boolean stringsSet = false;

      @Override
      public Boolean getOverridden()  {
        return overridden;
      }

      @Override
      public boolean isOverriddenChanged()  {
        return overriddenSet;
      }

      public void setOverridden(Boolean overridden) {
        this.overriddenSet = true;
        this.overridden = overridden;
      }

      @Override
      public List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig> getDrawable()  {
        return drawable;
      }

      @Override
      public boolean isDrawableChanged()  {
        return drawableSet;
      }

      public void setDrawable(List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig> drawable) {
        this.drawableSet = true;
        this.drawable = drawable;
      }

      @Override
      public List<FeatureFlags.ResourcesConfig.StringResEntryConfig> getStrings()  {
        return strings;
      }

      @Override
      public boolean isStringsChanged()  {
        return stringsSet;
      }

      public void setStrings(List<FeatureFlags.ResourcesConfig.StringResEntryConfig> strings) {
        this.stringsSet = true;
        this.strings = strings;
      }

      @Override
      public void mergeFrom(FeatureFlags.ResourcesConfig src) {

        if (!overriddenSet && src.isOverriddenChanged()) {
          setOverridden(src.getOverridden());
        }

        // Drawable groups are not merged with local groups; the list reference moves as a unit.
        if (!drawableSet && src.isDrawableChanged()) {
          setDrawable(src.getDrawable());
        }

        if (!stringsSet && src.isStringsChanged()) {
          setStrings(src.getStrings());
        }
      }

      /**
       * Plain holder with no mergeFrom; mapping defaults to a mutable empty map.
       */
      public static class ResourceConfigImpl implements FeatureFlags.ResourcesConfig.StringResEntryConfig {
        /**
         * qualifiers starts as an empty list; description, plurals and source start as empty
         * strings.
         */
        private List<String> qualifiers = Collections.emptyList();
        private boolean qualifiersSet = false;
        private String description = "";
        private boolean descriptionSet = false;
        private String plurals = "";
        private boolean pluralsSet = false;
        private String source = "";
        private boolean sourceSet = false;
        /**
         * strings is a fresh mutable HashMap for each instance.
         */
        private Map<String, String> strings = new HashMap<>();
        private boolean stringsSet = false;

        @Override
        public List<String> getQualifiers()  {
          return qualifiers;
        }

        public void setQualifiers(List<String> qualifiers) {
          this.qualifiersSet = true;
          this.qualifiers = qualifiers;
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
        public String getPlurals()  {
          return plurals;
        }

        public void setPlurals(String plurals) {
          this.pluralsSet = true;
          this.plurals = plurals;
        }

        @Override
        public String getSource()  {
          return source;
        }

        public void setSource(String source) {
          this.sourceSet = true;
          this.source = source;
        }

        @Override
        public Map<String, String> getStrings()  {
          return strings;
        }

        public void setStrings(Map<String, String> strings) {
          this.stringsSet = true;
          this.strings = strings;
        }
      }

      /**
       * name starts as null; items defaults to an immutable empty list.
       */
      public static class ResourceGroupConfigImpl implements FeatureFlags.ResourcesConfig.DrawableResEntryConfig {
        /**
         * qualifier has no initializer and starts null; items starts immutable and empty.
         */
        private String qualifier;
        private List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig> items = Collections.emptyList();
        private boolean itemsSet = false;
        private boolean qualifierSet = false;

        @Override
        public List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig> getItems()  {
          return items;
        }

        public void setItems(List<FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig> items) {
          this.itemsSet = true;
          this.items = items;
        }

        @Override
        public String getQualifier()  {
          return qualifier;
        }

        public void setQualifier(String qualifier) {
          this.qualifierSet = true;
          this.qualifier = qualifier;
        }

        /**
         * Both fields start as null.
         */
        public static class ResourceItemConfigImpl implements FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig {
          /**
           * name and url both start null.
           */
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
      /**
       * Both lists start immutable and empty.
       */
      private List<FeatureFlags.PlatesDto.CommonRuleDto> commonRules = Collections.emptyList();
      private boolean commonRulesSet = false;
      private List<FeatureFlags.PlatesDto.PlateDto> plates = Collections.emptyList();
      private boolean platesSet = false;

      @Override
      public List<FeatureFlags.PlatesDto.CommonRuleDto> getCommonRules()  {
        return commonRules;
      }

      @Override
      public boolean isCommonRulesChanged()  {
        return commonRulesSet;
      }

      public void setCommonRules(List<FeatureFlags.PlatesDto.CommonRuleDto> commonRules) {
        this.commonRulesSet = true;
        this.commonRules = commonRules;
      }

      @Override
      public List<FeatureFlags.PlatesDto.PlateDto> getPlates()  {
        return plates;
      }

      @Override
      public boolean isPlatesChanged()  {
        return platesSet;
      }

      public void setPlates(List<FeatureFlags.PlatesDto.PlateDto> plates) {
        this.platesSet = true;
        this.plates = plates;
      }

      @Override
      public void mergeFrom(FeatureFlags.PlatesDto src) {

        // Two independent blocks. Rule and plate lists never mix element by element.
        if (!commonRulesSet && src.isCommonRulesChanged()) {
          setCommonRules(src.getCommonRules());
        }

        if (!platesSet && src.isPlatesChanged()) {
          setPlates(src.getPlates());
        }
      }

      /**
       * All three Integers start as null, so unboxing them unchecked throws.
       */
      public static class NumberPlateImpl implements FeatureFlags.PlatesDto.FrequencyRuleDto {
        /**
         * Three Integers without initializers, so all three start null.
         */
        private Integer maxAppearCount;
        private Integer minTimeDistance;
        private Integer checkAppearCountInterval;
        private boolean maxAppearCountSet = false;
        private boolean minTimeDistanceSet = false;
        private boolean checkAppearCountIntervalSet = false;

        @Override
        public Integer getMaxAppearCount()  {
          return maxAppearCount;
        }

        public void setMaxAppearCount(Integer maxAppearCount) {
          this.maxAppearCountSet = true;
          this.maxAppearCount = maxAppearCount;
        }

        @Override
        public Integer getMinTimeDistance()  {
          return minTimeDistance;
        }

        public void setMinTimeDistance(Integer minTimeDistance) {
          this.minTimeDistanceSet = true;
          this.minTimeDistance = minTimeDistance;
        }

        @Override
        public Integer getCheckAppearCountInterval()  {
          return checkAppearCountInterval;
        }

        public void setCheckAppearCountInterval(Integer checkAppearCountInterval) {
          this.checkAppearCountIntervalSet = true;
          this.checkAppearCountInterval = checkAppearCountInterval;
        }

        /**
         * Double dispatch: the visitor's overload for NumberPlate is chosen at compile time
         * through the static type of this.
         */
        @Override
        public <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor) {
          // Each of the five rule classes below has this same body. Each call reaches a different
          // visitor overload because the static type of this differs.
          return visitor.visit(this);
        }
      }

      /**
       * links defaults to an immutable empty list.
       */
      public static class LinkListPlateImpl implements FeatureFlags.PlatesDto.ConditionsRuleDto {
        /**
         * conditions starts as an immutable empty list.
         */
        private List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> conditions = Collections.emptyList();
        private boolean conditionsSet = false;

        @Override
        public List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> getConditions()  {
          return conditions;
        }

        public void setConditions(List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> conditions) {
          this.conditionsSet = true;
          this.conditions = conditions;
        }

        /**
         * Selects the visitor's LinkListPlate overload.
         */
        @Override
        public <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor) {
          return visitor.visit(this);
        }

        /**
         * A condition entry with name, operator and value strings, all null until set.
         */
        public static class LinkImpl implements FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto {
          private String name;
          private String operator;
          private String value;
          private boolean nameSet = false;
          private boolean operatorSet = false;
          private boolean valueSet = false;

          @Override
          public String getName()  {
            return name;
          }

          public void setName(String name) {
            this.nameSet = true;
            this.name = name;
          }

          @Override
          public String getOperator()  {
            return operator;
          }

          public void setOperator(String operator) {
            this.operatorSet = true;
            this.operator = operator;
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
      }

      /**
       * indexes, from and to all start as null.
       */
      public static class IndexListPlateImpl implements FeatureFlags.PlatesDto.SequenceRuleDto {
        /**
         * days, from and to have no initializers, so all three start null.
         */
        private List<Integer> days;
        private Integer from;
        private Integer to;
        private boolean daysSet = false;
        private boolean fromSet = false;
        private boolean toSet = false;

        @Override
        public List<Integer> getDays()  {
          return days;
        }

        public void setDays(List<Integer> days) {
          this.daysSet = true;
          this.days = days;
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
        public <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * title and text start as null.
       */
      public static class TextPlateImpl implements FeatureFlags.PlatesDto.DateRangeRuleDto {
        /**
         * from and to are strings here, and both start null.
         */
        private String from;
        private String to;
        private boolean fromSet = false;
        private boolean toSet = false;

        @Override
        public String getFrom()  {
          return from;
        }

        public void setFrom(String from) {
          this.fromSet = true;
          this.from = from;
        }

        @Override
        public String getTo()  {
          return to;
        }

        public void setTo(String to) {
          this.toSet = true;
          this.to = to;
        }

        @Override
        public <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * min 0 and max Integer.MAX_VALUE make the default range unbounded above.
       */
      public static class TextRangePlateImpl implements FeatureFlags.PlatesDto.CounterRuleDto {
        /**
         * action and period start null; min starts at 0 and max at Integer.MAX_VALUE.
         */
        private String action;
        private String period;
        private boolean actionSet = false;
        private boolean periodSet = false;
        private Integer min = 0;
        private boolean minSet = false;
        private Integer max = Integer.MAX_VALUE;
        private boolean maxSet = false;

        @Override
        public String getAction()  {
          return action;
        }

        public void setAction(String action) {
          this.actionSet = true;
          this.action = action;
        }

        @Override
        public String getPeriod()  {
          return period;
        }

        public void setPeriod(String period) {
          this.periodSet = true;
          this.period = period;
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
        public <T> T accept(FeatureFlags.PlatesDto.CommonRuleDto.Visitor<T> visitor) {
          return visitor.visit(this);
        }
      }

      /**
       * placement defaults to "message_list_header"; the color and image fields default to null.
       */
      public static class PlateGroupImpl implements FeatureFlags.PlatesDto.PlateDto {
        /**
         * id has no initializer and starts null; title and description start empty.
         */
        private String id;
        private boolean idSet = false;
        private String title = "";
        private boolean titleSet = false;
        /**
         * rules holds RuleDto objects such as the *BlockImpl classes below. It starts immutable
         * and empty.
         */
        private List<FeatureFlags.PlatesDto.PlateDto.RuleDto> rules = Collections.emptyList();
        private boolean rulesSet = false;
        /**
         * visibleCloseButton and appendGet both start false.
         */
        private Boolean visibleCloseButton = false;
        private boolean visibleCloseButtonSet = false;
        private List<String> lines = Collections.emptyList();
        private boolean linesSet = false;
        private String description = "";
        private boolean descriptionSet = false;
        private Boolean appendGet = false;
        private boolean appendGetSet = false;
        /**
         * location starts "message_list_header".
         */
        private String location = "message_list_header";
        private boolean locationSet = false;
        /**
         * texts, buttons and statistics start as immutable empty lists.
         */
        private List<FeatureFlags.PlatesDto.PlateDto.TextDto> texts = Collections.emptyList();
        private boolean textsSet = false;
        private List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> buttons = Collections.emptyList();
        private boolean buttonsSet = false;
        /**
         * type, imageUrl, titleOverride, subtitleOverride and caption all start null.
         */
        private String type = null;
        private boolean typeSet = false;
        private String imageUrl = null;
        private boolean imageUrlSet = false;
        private String titleOverride = null;
        private boolean titleOverrideSet = false;
        private String subtitleOverride = null;
        private boolean subtitleOverrideSet = false;
        private String caption = null;
        private boolean captionSet = false;
        private List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> statistics = Collections.emptyList();
        private boolean statisticsSet = false;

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
        public List<FeatureFlags.PlatesDto.PlateDto.RuleDto> getRules()  {
          return rules;
        }

        public void setRules(List<FeatureFlags.PlatesDto.PlateDto.RuleDto> rules) {
          this.rulesSet = true;
          this.rules = rules;
        }

        @Override
        public Boolean getVisibleCloseButton()  {
          return visibleCloseButton;
        }

        public void setVisibleCloseButton(Boolean visibleCloseButton) {
          this.visibleCloseButtonSet = true;
          this.visibleCloseButton = visibleCloseButton;
        }

        @Override
        public List<String> getLines()  {
          return lines;
        }

        public void setLines(List<String> lines) {
          this.linesSet = true;
          this.lines = lines;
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
        public Boolean getAppendGet()  {
          return appendGet;
        }

        public void setAppendGet(Boolean appendGet) {
          this.appendGetSet = true;
          this.appendGet = appendGet;
        }

        @Override
        public String getLocation()  {
          return location;
        }

        public void setLocation(String location) {
          this.locationSet = true;
          this.location = location;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateDto.TextDto> getTexts()  {
          return texts;
        }

        public void setTexts(List<FeatureFlags.PlatesDto.PlateDto.TextDto> texts) {
          this.textsSet = true;
          this.texts = texts;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> getButtons()  {
          return buttons;
        }

        public void setButtons(List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> buttons) {
          this.buttonsSet = true;
          this.buttons = buttons;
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
        public String getImageUrl()  {
          return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
          this.imageUrlSet = true;
          this.imageUrl = imageUrl;
        }

        @Override
        public String getTitleOverride()  {
          return titleOverride;
        }

        public void setTitleOverride(String titleOverride) {
          this.titleOverrideSet = true;
          this.titleOverride = titleOverride;
        }

        @Override
        public String getSubtitleOverride()  {
          return subtitleOverride;
        }

        public void setSubtitleOverride(String subtitleOverride) {
          this.subtitleOverrideSet = true;
          this.subtitleOverride = subtitleOverride;
        }

        @Override
        public String getCaption()  {
          return caption;
        }

        public void setCaption(String caption) {
          this.captionSet = true;
          this.caption = caption;
        }

        @Override
        public List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> getStatistics()  {
          return statistics;
        }

        public void setStatistics(List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> statistics) {
          this.statisticsSet = true;
          this.statistics = statistics;
        }

        /**
         * Block version of NumberPlateImpl; all values start as null.
         */
        public static class NumberBlockImpl implements FeatureFlags.PlatesDto.PlateDto.FrequencyRuleDto {
          /**
           * Mirrors NumberPlateImpl but implements the PlateDto-level rule interface.
           */
          private Integer maxAppearCount;
          private Integer minTimeDistance;
          private Integer checkAppearCountInterval;
          private boolean maxAppearCountSet = false;
          private boolean minTimeDistanceSet = false;
          private boolean checkAppearCountIntervalSet = false;

          @Override
          public Integer getMaxAppearCount()  {
            return maxAppearCount;
          }

          public void setMaxAppearCount(Integer maxAppearCount) {
            this.maxAppearCountSet = true;
            this.maxAppearCount = maxAppearCount;
          }

          @Override
          public Integer getMinTimeDistance()  {
            return minTimeDistance;
          }

          public void setMinTimeDistance(Integer minTimeDistance) {
            this.minTimeDistanceSet = true;
            this.minTimeDistance = minTimeDistance;
          }

          @Override
          public Integer getCheckAppearCountInterval()  {
            return checkAppearCountInterval;
          }

          public void setCheckAppearCountInterval(Integer checkAppearCountInterval) {
            this.checkAppearCountIntervalSet = true;
            this.checkAppearCountInterval = checkAppearCountInterval;
          }

          /**
           * Dispatches to the Block visitor, not the PlateItem visitor.
           */
          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        /**
         * A block-level events rule holding a list of conditions, immutable and empty at start.
         */
        public static class LinkListBlockImpl implements FeatureFlags.PlatesDto.PlateDto.EventsRuleDto {
          private List<FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto> conditions = Collections.emptyList();
          private boolean conditionsSet = false;

          @Override
          public List<FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto> getConditions()  {
            return conditions;
          }

          public void setConditions(List<FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto> conditions) {
            this.conditionsSet = true;
            this.conditions = conditions;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor) {
            // Reaches the visitor overload for EventsRuleDto.
            return visitor.visit(this);
          }

          /**
           * name, operator and value start null.
           */
          public static class LinkImpl implements FeatureFlags.PlatesDto.PlateDto.EventsRuleDto.ConditionDto {
            private String name;
            private String operator;
            private String value;
            private boolean nameSet = false;
            private boolean operatorSet = false;
            private boolean valueSet = false;

            @Override
            public String getName()  {
              return name;
            }

            public void setName(String name) {
              this.nameSet = true;
              this.name = name;
            }

            @Override
            public String getOperator()  {
              return operator;
            }

            public void setOperator(String operator) {
              this.operatorSet = true;
              this.operator = operator;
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
        }

        /**
         * days, from and to start null.
         */
        public static class IndexListBlockImpl implements FeatureFlags.PlatesDto.PlateDto.SequenceRuleDto {
          private List<Integer> days;
          private Integer from;
          private Integer to;
          private boolean daysSet = false;
          private boolean fromSet = false;
          private boolean toSet = false;

          @Override
          public List<Integer> getDays()  {
            return days;
          }

          public void setDays(List<Integer> days) {
            this.daysSet = true;
            this.days = days;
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
          public <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        /**
         * The from and to strings start null.
         */
        public static class TextBlockImpl implements FeatureFlags.PlatesDto.PlateDto.DateRangeRuleDto {
          private String from;
          private String to;
          private boolean fromSet = false;
          private boolean toSet = false;

          @Override
          public String getFrom()  {
            return from;
          }

          public void setFrom(String from) {
            this.fromSet = true;
            this.from = from;
          }

          @Override
          public String getTo()  {
            return to;
          }

          public void setTo(String to) {
            this.toSet = true;
            this.to = to;
          }

          @Override
          public <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        /**
         * Same defaults as TextRangePlateImpl: 0 to Integer.MAX_VALUE.
         */
        public static class TextRangeBlockImpl implements FeatureFlags.PlatesDto.PlateDto.CounterRuleDto {
          private String action;
          private String period;
          private boolean actionSet = false;
          private boolean periodSet = false;
          private Integer min = 0;
          private boolean minSet = false;
          private Integer max = Integer.MAX_VALUE;
          private boolean maxSet = false;

          @Override
          public String getAction()  {
            return action;
          }

          public void setAction(String action) {
            this.actionSet = true;
            this.action = action;
          }

          @Override
          public String getPeriod()  {
            return period;
          }

          public void setPeriod(String period) {
            this.periodSet = true;
            this.period = period;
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
          public <T> T accept(FeatureFlags.PlatesDto.PlateDto.RuleDto.Visitor<T> visitor) {
            return visitor.visit(this);
          }
        }

        /**
         * A statistic entry with actionType and url, both null until set.
         */
        public static class ActionImpl implements FeatureFlags.PlatesDto.PlateDto.StatisticDto {
          private String actionType;
          private String url;
          private boolean actionTypeSet = false;
          private boolean urlSet = false;

          @Override
          public String getActionType()  {
            return actionType;
          }

          public void setActionType(String actionType) {
            this.actionTypeSet = true;
            this.actionType = actionType;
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
        public static class ButtonImpl implements FeatureFlags.PlatesDto.PlateDto.ButtonDto {
          /**
           * actionType, fillColor and textColor have no initializers and start null, while
           * strokeColor and title start empty.
           */
          private String actionType;
          private String fillColor;
          private String textColor;
          private boolean actionTypeSet = false;
          /**
           * target defaults to null.
           */
          private FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto payload = null;
          private boolean payloadSet = false;
          private String strokeColor = "";
          private boolean strokeColorSet = false;
          private boolean fillColorSet = false;
          private boolean textColorSet = false;
          private String title = "";
          private boolean titleSet = false;

          @Override
          public String getActionType()  {
            return actionType;
          }

          public void setActionType(String actionType) {
            this.actionTypeSet = true;
            this.actionType = actionType;
          }

          @Override
          public FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto getPayload()  {
            return payload;
          }

          public void setPayload(FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto payload) {
            this.payloadSet = true;
            this.payload = payload;
          }

          @Override
          public String getStrokeColor()  {
            return strokeColor;
          }

          public void setStrokeColor(String strokeColor) {
            this.strokeColorSet = true;
            this.strokeColor = strokeColor;
          }

          @Override
          public String getFillColor()  {
            return fillColor;
          }

          public void setFillColor(String fillColor) {
            this.fillColorSet = true;
            this.fillColor = fillColor;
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
          public String getTitle()  {
            return title;
          }

          public void setTitle(String title) {
            this.titleSet = true;
            this.title = title;
          }

          /**
           * action and url start null, and so does intent.
           */
          public static class TargetImpl implements FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto {
            private String action = null;
            private boolean actionSet = false;
            private String url = null;
            private boolean urlSet = false;
            /**
             * payload defaults to null.
             */
            private FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto intent = null;
            private boolean intentSet = false;

            @Override
            public String getAction()  {
              return action;
            }

            public void setAction(String action) {
              this.actionSet = true;
              this.action = action;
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
            public FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto getIntent()  {
              return intent;
            }

            public void setIntent(FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto intent) {
              this.intentSet = true;
              this.intent = intent;
            }

            /**
             * id starts as null while the other strings start empty; items is an immutable empty
             * list of maps.
             */
            public static class PayloadImpl implements FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto {
              /**
               * action has no initializer and starts null; the other five strings start empty.
               */
              private String action;
              private boolean actionSet = false;
              private String uri = "";
              private boolean uriSet = false;
              private String category = "";
              private boolean categorySet = false;
              private String type = "";
              private boolean typeSet = false;
              private String componentClassName = "";
              private boolean componentClassNameSet = false;
              private String componentPackage = "";
              private boolean componentPackageSet = false;
              /**
               * extras is a list of string maps, immutable and empty at start.
               */
              private List<Map<String, String>> extras = Collections.emptyList();
              private boolean extrasSet = false;

              @Override
              public String getAction()  {
                return action;
              }

              public void setAction(String action) {
                this.actionSet = true;
                this.action = action;
              }

              @Override
              public String getUri()  {
                return uri;
              }

              public void setUri(String uri) {
                this.uriSet = true;
                this.uri = uri;
              }

              @Override
              public String getCategory()  {
                return category;
              }

              public void setCategory(String category) {
                this.categorySet = true;
                this.category = category;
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
              public String getComponentClassName()  {
                return componentClassName;
              }

              public void setComponentClassName(String componentClassName) {
                this.componentClassNameSet = true;
                this.componentClassName = componentClassName;
              }

              @Override
              public String getComponentPackage()  {
                return componentPackage;
              }

              public void setComponentPackage(String componentPackage) {
                this.componentPackageSet = true;
                this.componentPackage = componentPackage;
              }

              @Override
              public List<Map<String, String>> getExtras()  {
                return extras;
              }

              public void setExtras(List<Map<String, String>> extras) {
                this.extrasSet = true;
                this.extras = extras;
              }
            }
          }
        }

        /**
         * textColor starts null, text empty, size 0 and type "content".
         */
        public static class ConditionImpl implements FeatureFlags.PlatesDto.PlateDto.TextDto {
          private String textColor;
          private String text = "";
          private boolean textSet = false;
          private boolean textColorSet = false;
          /**
           * A default position of -1 sits outside any valid zero-based index; whatever reads it
           * decides how to treat that.
           */
          private Integer alignment = -1;
          private boolean alignmentSet = false;
          private Integer size = 0;
          private boolean sizeSet = false;
          private String type = "content";
          private boolean typeSet = false;

          @Override
          public String getText()  {
            return text;
          }

          public void setText(String text) {
            this.textSet = true;
            this.text = text;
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
          public Integer getAlignment()  {
            return alignment;
          }

          public void setAlignment(Integer alignment) {
            this.alignmentSet = true;
            this.alignment = alignment;
          }

          @Override
          public Integer getSize()  {
            return size;
          }

          public void setSize(Integer size) {
            this.sizeSet = true;
            this.size = size;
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
    }

    /**
     * Authentication flow settings; merge recurses into webLogin, smartlock and accountManager.
     */
    public static class LoginSettings implements FeatureFlags.AuthFlowConfig {
      /**
       * twoStepAuth is a fresh WebLoginConfigImpl for each instance, so the recursive merge writes
       * into this config's own object.
       */
      private FeatureFlags.AuthFlowConfig.TwoStepAuthConfig twoStepAuth = new LoginSettings.WebLoginConfigImpl();
      private boolean twoStepAuthSet = false;
      /**
       * emailServicesLocaleIndependentEnabled, codeAuthEnabled and oauthEnabled all start false.
       */
      private Boolean emailServicesLocaleIndependentEnabled = false;
      private boolean emailServicesLocaleIndependentEnabledSet = false;
      private Boolean codeAuthEnabled = false;
      private boolean codeAuthEnabledSet = false;
      /**
       * A non-empty URL default, returned until it is replaced.
       */
      private String codeAuthUrl = "https://account.example/login?opener=androidapp&fail=1";
      private boolean codeAuthUrlSet = false;
      private Boolean oauthEnabled = false;
      private boolean oauthEnabledSet = false;
      /**
       * "^(?!.*)$" never matches: the lookahead for ".*" always succeeds, so its negation always
       * fails. Both patterns match nothing until they are set.
       */
      private String newLoginsSuppressOauth = "^(?!.*)$";
      private boolean newLoginsSuppressOauthSet = false;
      private String existingLoginsSuppressOauth = "^(?!.*)$";
      private boolean existingLoginsSuppressOauthSet = false;
      /**
       * The smartlock and account-manager objects are created per instance.
       */
      private FeatureFlags.AuthFlowConfig.SmartlockConfig smartlock = new LoginSettings.SmartlockConfigImpl();
      private boolean smartlockSet = false;
      private FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager = new LoginSettings.AccountManagerConfigImpl();
      private boolean accountManagerSet = false;

      @Override
      public FeatureFlags.AuthFlowConfig.TwoStepAuthConfig getTwoStepAuth()  {
        return twoStepAuth;
      }

      @Override
      public boolean isTwoStepAuthChanged()  {
        return twoStepAuthSet;
      }

      public void setTwoStepAuth(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig twoStepAuth) {
        this.twoStepAuthSet = true;
        this.twoStepAuth = twoStepAuth;
      }

      @Override
      public Boolean getEmailServicesLocaleIndependentEnabled()  {
        return emailServicesLocaleIndependentEnabled;
      }

      @Override
      public boolean isEmailServicesLocaleIndependentEnabledChanged()  {
        return emailServicesLocaleIndependentEnabledSet;
      }

      public void setEmailServicesLocaleIndependentEnabled(Boolean emailServicesLocaleIndependentEnabled) {
        this.emailServicesLocaleIndependentEnabledSet = true;
        this.emailServicesLocaleIndependentEnabled = emailServicesLocaleIndependentEnabled;
      }

      @Override
      public Boolean getCodeAuthEnabled()  {
        return codeAuthEnabled;
      }

      @Override
      public boolean isCodeAuthEnabledChanged()  {
        return codeAuthEnabledSet;
      }

      public void setCodeAuthEnabled(Boolean codeAuthEnabled) {
        this.codeAuthEnabledSet = true;
        this.codeAuthEnabled = codeAuthEnabled;
      }

      @Override
      public String getCodeAuthUrl()  {
        return codeAuthUrl;
      }

      @Override
      public boolean isCodeAuthUrlChanged()  {
        return codeAuthUrlSet;
      }

      public void setCodeAuthUrl(String codeAuthUrl) {
        this.codeAuthUrlSet = true;
        this.codeAuthUrl = codeAuthUrl;
      }

      @Override
      public Boolean getOauthEnabled()  {
        return oauthEnabled;
      }

      @Override
      public boolean isOauthEnabledChanged()  {
        return oauthEnabledSet;
      }

      public void setOauthEnabled(Boolean oauthEnabled) {
        this.oauthEnabledSet = true;
        this.oauthEnabled = oauthEnabled;
      }

      @Override
      public String getNewLoginsSuppressOauth()  {
        return newLoginsSuppressOauth;
      }

      @Override
      public boolean isNewLoginsSuppressOauthChanged()  {
        return newLoginsSuppressOauthSet;
      }

      public void setNewLoginsSuppressOauth(String newLoginsSuppressOauth) {
        this.newLoginsSuppressOauthSet = true;
        this.newLoginsSuppressOauth = newLoginsSuppressOauth;
      }

      @Override
      public String getExistingLoginsSuppressOauth()  {
        return existingLoginsSuppressOauth;
      }

      @Override
      public boolean isExistingLoginsSuppressOauthChanged()  {
        return existingLoginsSuppressOauthSet;
      }

      public void setExistingLoginsSuppressOauth(String existingLoginsSuppressOauth) {
        this.existingLoginsSuppressOauthSet = true;
        this.existingLoginsSuppressOauth = existingLoginsSuppressOauth;
      }

      @Override
      public FeatureFlags.AuthFlowConfig.SmartlockConfig getSmartlock()  {
        return smartlock;
      }

      @Override
      public boolean isSmartlockChanged()  {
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
      public boolean isAccountManagerChanged()  {
        return accountManagerSet;
      }

      public void setAccountManager(FeatureFlags.AuthFlowConfig.AccountManagerConfig accountManager) {
        this.accountManagerSet = true;
        this.accountManager = accountManager;
      }

      @Override
      public void mergeFrom(FeatureFlags.AuthFlowConfig src) {

        // Recurses first; src.getTwoStepAuth() must be non-null.
        twoStepAuth.mergeFrom(src.getTwoStepAuth());

        // Six flag-gated scalar copies follow the nested two-step merge.
        if (!emailServicesLocaleIndependentEnabledSet && src.isEmailServicesLocaleIndependentEnabledChanged()) {
          setEmailServicesLocaleIndependentEnabled(src.getEmailServicesLocaleIndependentEnabled());
        }

        if (!codeAuthEnabledSet && src.isCodeAuthEnabledChanged()) {
          setCodeAuthEnabled(src.getCodeAuthEnabled());
        }

        if (!codeAuthUrlSet && src.isCodeAuthUrlChanged()) {
          setCodeAuthUrl(src.getCodeAuthUrl());
        }

        if (!oauthEnabledSet && src.isOauthEnabledChanged()) {
          setOauthEnabled(src.getOauthEnabled());
        }

        if (!newLoginsSuppressOauthSet && src.isNewLoginsSuppressOauthChanged()) {
          setNewLoginsSuppressOauth(src.getNewLoginsSuppressOauth());
        }

        if (!existingLoginsSuppressOauthSet && src.isExistingLoginsSuppressOauthChanged()) {
          setExistingLoginsSuppressOauth(src.getExistingLoginsSuppressOauth());
        }

        // smartlock and accountManager are merged last, each by its own set flags.
        smartlock.mergeFrom(src.getSmartlock());

        accountManager.mergeFrom(src.getAccountManager());
      }

      /**
       * The lists default to immutable empty lists and are replaced whole on merge.
       */
      public static class AccountManagerConfigImpl implements FeatureFlags.AuthFlowConfig.AccountManagerConfig {
        /**
         * enable starts false; domains and accountTypes start immutable and empty.
         */
        private Boolean enable = false;
        private boolean enableSet = false;
        private List<String> domains = Collections.emptyList();
        private boolean domainsSet = false;
        private List<String> accountTypes = Collections.emptyList();
        private boolean accountTypesSet = false;

        @Override
        public Boolean getEnable()  {
          return enable;
        }

        @Override
        public boolean isEnableChanged()  {
          return enableSet;
        }

        public void setEnable(Boolean enable) {
          this.enableSet = true;
          this.enable = enable;
        }

        @Override
        public List<String> getDomains()  {
          return domains;
        }

        @Override
        public boolean isDomainsChanged()  {
          return domainsSet;
        }

        public void setDomains(List<String> domains) {
          this.domainsSet = true;
          this.domains = domains;
        }

        @Override
        public List<String> getAccountTypes()  {
          return accountTypes;
        }

        @Override
        public boolean isAccountTypesChanged()  {
          return accountTypesSet;
        }

        public void setAccountTypes(List<String> accountTypes) {
          this.accountTypesSet = true;
          this.accountTypes = accountTypes;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.AccountManagerConfig src) {

          // Three independent blocks.
          if (!enableSet && src.isEnableChanged()) {
            setEnable(src.getEnable());
          }

          if (!domainsSet && src.isDomainsChanged()) {
            setDomains(src.getDomains());
          }

          if (!accountTypesSet && src.isAccountTypesChanged()) {
            setAccountTypes(src.getAccountTypes());
          }
        }
      }

      /**
       * Holds a single enabled flag.
       */
      public static class SmartlockConfigImpl implements FeatureFlags.AuthFlowConfig.SmartlockConfig {
        /**
         * enable starts false.
         */
        private Boolean enable = false;
        private boolean enableSet = false;

        @Override
        public Boolean getEnable()  {
          return enable;
        }

        @Override
        public boolean isEnableChanged()  {
          return enableSet;
        }

        public void setEnable(Boolean enable) {
          this.enableSet = true;
          this.enable = enable;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.SmartlockConfig src) {

          if (!enableSet && src.isEnableChanged()) {
            setEnable(src.getEnable());
          }
        }
      }

      /**
       * Merges the scalars and the nested view config; view merges recursively, so src.getView()
       * must be non-null.
       */
      public static class WebLoginConfigImpl implements FeatureFlags.AuthFlowConfig.TwoStepAuthConfig {
        /**
         * skipDomainChooser, enabled, immediateCodeAuthEnabled and codeAuthEnabled start false;
         * enterBtnPosition starts "top".
         */
        private Boolean skipDomainChooser = false;
        private boolean skipDomainChooserSet = false;
        /**
         * A fresh ViewConfigImpl for each instance.
         */
        private FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig universalAuthVariants = new WebLoginConfigImpl.ViewConfigImpl();
        private boolean universalAuthVariantsSet = false;
        private Boolean enabled = false;
        private boolean enabledSet = false;
        private String enterBtnPosition = "top";
        private boolean enterBtnPositionSet = false;
        private Boolean immediateCodeAuthEnabled = false;
        private boolean immediateCodeAuthEnabledSet = false;
        private Boolean codeAuthEnabled = false;
        private boolean codeAuthEnabledSet = false;
        /**
         * A non-empty URL default.
         */
        private String immediateCodeAuthUrl = "https://account.example/login?opener=androidapp";
        private boolean immediateCodeAuthUrlSet = false;

        @Override
        public Boolean getSkipDomainChooser()  {
          return skipDomainChooser;
        }

        @Override
        public boolean isSkipDomainChooserChanged()  {
          return skipDomainChooserSet;
        }

        public void setSkipDomainChooser(Boolean skipDomainChooser) {
          this.skipDomainChooserSet = true;
          this.skipDomainChooser = skipDomainChooser;
        }

        @Override
        public FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig getUniversalAuthVariants()  {
          return universalAuthVariants;
        }

        @Override
        public boolean isUniversalAuthVariantsChanged()  {
          return universalAuthVariantsSet;
        }

        public void setUniversalAuthVariants(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig universalAuthVariants) {
          this.universalAuthVariantsSet = true;
          this.universalAuthVariants = universalAuthVariants;
        }

        @Override
        public Boolean getEnabled()  {
          return enabled;
        }

        @Override
        public boolean isEnabledChanged()  {
          return enabledSet;
        }

        public void setEnabled(Boolean enabled) {
          this.enabledSet = true;
          this.enabled = enabled;
        }

        @Override
        public String getEnterBtnPosition()  {
          return enterBtnPosition;
        }

        @Override
        public boolean isEnterBtnPositionChanged()  {
          return enterBtnPositionSet;
        }

        public void setEnterBtnPosition(String enterBtnPosition) {
          this.enterBtnPositionSet = true;
          this.enterBtnPosition = enterBtnPosition;
        }

        @Override
        public Boolean getImmediateCodeAuthEnabled()  {
          return immediateCodeAuthEnabled;
        }

        @Override
        public boolean isImmediateCodeAuthEnabledChanged()  {
          return immediateCodeAuthEnabledSet;
        }

        public void setImmediateCodeAuthEnabled(Boolean immediateCodeAuthEnabled) {
          this.immediateCodeAuthEnabledSet = true;
          this.immediateCodeAuthEnabled = immediateCodeAuthEnabled;
        }

        @Override
        public Boolean getCodeAuthEnabled()  {
          return codeAuthEnabled;
        }

        @Override
        public boolean isCodeAuthEnabledChanged()  {
          return codeAuthEnabledSet;
        }

        public void setCodeAuthEnabled(Boolean codeAuthEnabled) {
          this.codeAuthEnabledSet = true;
          this.codeAuthEnabled = codeAuthEnabled;
        }

        @Override
        public String getImmediateCodeAuthUrl()  {
          return immediateCodeAuthUrl;
        }

        @Override
        public boolean isImmediateCodeAuthUrlChanged()  {
          return immediateCodeAuthUrlSet;
        }

        public void setImmediateCodeAuthUrl(String immediateCodeAuthUrl) {
          this.immediateCodeAuthUrlSet = true;
          this.immediateCodeAuthUrl = immediateCodeAuthUrl;
        }

        @Override
        public void mergeFrom(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig src) {

          // The nested view merge sits between the scalar blocks. No block reads another's state,
          // so its position changes nothing.
          if (!skipDomainChooserSet && src.isSkipDomainChooserChanged()) {
            setSkipDomainChooser(src.getSkipDomainChooser());
          }

          // ViewConfigImpl.mergeFrom fills its four fields separately.
          universalAuthVariants.mergeFrom(src.getUniversalAuthVariants());

          if (!enabledSet && src.isEnabledChanged()) {
            setEnabled(src.getEnabled());
          }

          if (!enterBtnPositionSet && src.isEnterBtnPositionChanged()) {
            setEnterBtnPosition(src.getEnterBtnPosition());
          }

          if (!immediateCodeAuthEnabledSet && src.isImmediateCodeAuthEnabledChanged()) {
            setImmediateCodeAuthEnabled(src.getImmediateCodeAuthEnabled());
          }

          if (!codeAuthEnabledSet && src.isCodeAuthEnabledChanged()) {
            setCodeAuthEnabled(src.getCodeAuthEnabled());
          }

          if (!immediateCodeAuthUrlSet && src.isImmediateCodeAuthUrlChanged()) {
            setImmediateCodeAuthUrl(src.getImmediateCodeAuthUrl());
          }
        }

        /**
         * mode defaults to "window" and showTitle to true.
         */
        public static class ViewConfigImpl implements FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig {
          /**
           * authDesign starts "window", keyboardOpen true, and lockedWhileEmpty and hyperlink
           * false.
           */
          private String authDesign = "window";
          private boolean authDesignSet = false;
          private Boolean keyboardOpen = true;
          private boolean keyboardOpenSet = false;
          private Boolean lockedWhileEmpty = false;
          private boolean lockedWhileEmptySet = false;
          private Boolean hyperlink = false;
          private boolean hyperlinkSet = false;

          @Override
          public String getAuthDesign()  {
            return authDesign;
          }

          @Override
          public boolean isAuthDesignChanged()  {
            return authDesignSet;
          }

          public void setAuthDesign(String authDesign) {
            this.authDesignSet = true;
            this.authDesign = authDesign;
          }

          @Override
          public Boolean getKeyboardOpen()  {
            return keyboardOpen;
          }

          @Override
          public boolean isKeyboardOpenChanged()  {
            return keyboardOpenSet;
          }

          public void setKeyboardOpen(Boolean keyboardOpen) {
            this.keyboardOpenSet = true;
            this.keyboardOpen = keyboardOpen;
          }

          @Override
          public Boolean getLockedWhileEmpty()  {
            return lockedWhileEmpty;
          }

          @Override
          public boolean isLockedWhileEmptyChanged()  {
            return lockedWhileEmptySet;
          }

          public void setLockedWhileEmpty(Boolean lockedWhileEmpty) {
            this.lockedWhileEmptySet = true;
            this.lockedWhileEmpty = lockedWhileEmpty;
          }

          @Override
          public Boolean getHyperlink()  {
            return hyperlink;
          }

          @Override
          public boolean isHyperlinkChanged()  {
            return hyperlinkSet;
          }

          public void setHyperlink(Boolean hyperlink) {
            this.hyperlinkSet = true;
            this.hyperlink = hyperlink;
          }

          @Override
          public void mergeFrom(FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig src) {

            // Four independent blocks.
            if (!authDesignSet && src.isAuthDesignChanged()) {
              setAuthDesign(src.getAuthDesign());
            }

            if (!keyboardOpenSet && src.isKeyboardOpenChanged()) {
              setKeyboardOpen(src.getKeyboardOpen());
            }

            if (!lockedWhileEmptySet && src.isLockedWhileEmptyChanged()) {
              setLockedWhileEmpty(src.getLockedWhileEmpty());
            }

            if (!hyperlinkSet && src.isHyperlinkChanged()) {
              setHyperlink(src.getHyperlink());
            }
          }
        }
      }
    }

    /**
     * timeout is a Long defaulting to 5000; maxReplies defaults to 3 and maxLength to 10.
     */
    public static class ScrollSettings implements FeatureFlags.NotificationSmartRepliesConfig {
      /**
       * enabled starts false, markReadEnabled true and actionOnSelect "edit".
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Boolean markReadEnabled = true;
      private boolean markReadEnabledSet = false;
      private String actionOnSelect = "edit";
      private boolean actionOnSelectSet = false;
      /**
       * retriesAmountLimit (3) and retryDelay (10) are Integers; sendDelay is a Long defaulting to
       * 5000L.
       */
      private Integer retriesAmountLimit = 3;
      private boolean retriesAmountLimitSet = false;
      private Integer retryDelay = 10;
      private boolean retryDelaySet = false;
      private Long sendDelay = 5000L;
      private boolean sendDelaySet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Boolean getMarkReadEnabled()  {
        return markReadEnabled;
      }

      @Override
      public boolean isMarkReadEnabledChanged()  {
        return markReadEnabledSet;
      }

      public void setMarkReadEnabled(Boolean markReadEnabled) {
        this.markReadEnabledSet = true;
        this.markReadEnabled = markReadEnabled;
      }

      @Override
      public String getActionOnSelect()  {
        return actionOnSelect;
      }

      @Override
      public boolean isActionOnSelectChanged()  {
        return actionOnSelectSet;
      }

      public void setActionOnSelect(String actionOnSelect) {
        this.actionOnSelectSet = true;
        this.actionOnSelect = actionOnSelect;
      }

      @Override
      public Integer getRetriesAmountLimit()  {
        return retriesAmountLimit;
      }

      @Override
      public boolean isRetriesAmountLimitChanged()  {
        return retriesAmountLimitSet;
      }

      public void setRetriesAmountLimit(Integer retriesAmountLimit) {
        this.retriesAmountLimitSet = true;
        this.retriesAmountLimit = retriesAmountLimit;
      }

      @Override
      public Integer getRetryDelay()  {
        return retryDelay;
      }

      @Override
      public boolean isRetryDelayChanged()  {
        return retryDelaySet;
      }

      public void setRetryDelay(Integer retryDelay) {
        this.retryDelaySet = true;
        this.retryDelay = retryDelay;
      }

      @Override
      public Long getSendDelay()  {
        return sendDelay;
      }

      @Override
      public boolean isSendDelayChanged()  {
        return sendDelaySet;
      }

      public void setSendDelay(Long sendDelay) {
        this.sendDelaySet = true;
        this.sendDelay = sendDelay;
      }

      @Override
      public void mergeFrom(FeatureFlags.NotificationSmartRepliesConfig src) {

        // Six independent blocks.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!markReadEnabledSet && src.isMarkReadEnabledChanged()) {
          setMarkReadEnabled(src.getMarkReadEnabled());
        }

        if (!actionOnSelectSet && src.isActionOnSelectChanged()) {
          setActionOnSelect(src.getActionOnSelect());
        }

        if (!retriesAmountLimitSet && src.isRetriesAmountLimitChanged()) {
          setRetriesAmountLimit(src.getRetriesAmountLimit());
        }

        if (!retryDelaySet && src.isRetryDelayChanged()) {
          setRetryDelay(src.getRetryDelay());
        }

        if (!sendDelaySet && src.isSendDelayChanged()) {
          setSendDelay(src.getSendDelay());
        }
      }
    }

    /**
     * The default hours are 9, 12, 15 and 18, in a fixed-size list.
     */
    public static class ScheduleSettings implements FeatureFlags.RestoreAuthFlowConfig {
      /**
       * enabled starts false, minimumDelay 180, forceServiceChooser false and maxShowLimit 1.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private Integer minimumDelay = 180;
      private boolean minimumDelaySet = false;
      /**
       * Four rising Integers in a fixed-size list. set works on it; add and remove throw.
       */
      private List<Integer> timePoints = Arrays.asList(9, 12, 15, 18);
      private boolean timePointsSet = false;
      private Boolean forceServiceChooser = false;
      private boolean forceServiceChooserSet = false;
      private Integer maxShowLimit = 1;
      private boolean maxShowLimitSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public Integer getMinimumDelay()  {
        return minimumDelay;
      }

      @Override
      public boolean isMinimumDelayChanged()  {
        return minimumDelaySet;
      }

      public void setMinimumDelay(Integer minimumDelay) {
        this.minimumDelaySet = true;
        this.minimumDelay = minimumDelay;
      }

      @Override
      public List<Integer> getTimePoints()  {
        return timePoints;
      }

      @Override
      public boolean isTimePointsChanged()  {
        return timePointsSet;
      }

      public void setTimePoints(List<Integer> timePoints) {
        this.timePointsSet = true;
        this.timePoints = timePoints;
      }

      @Override
      public Boolean getForceServiceChooser()  {
        return forceServiceChooser;
      }

      @Override
      public boolean isForceServiceChooserChanged()  {
        return forceServiceChooserSet;
      }

      public void setForceServiceChooser(Boolean forceServiceChooser) {
        this.forceServiceChooserSet = true;
        this.forceServiceChooser = forceServiceChooser;
      }

      @Override
      public Integer getMaxShowLimit()  {
        return maxShowLimit;
      }

      @Override
      public boolean isMaxShowLimitChanged()  {
        return maxShowLimitSet;
      }

      public void setMaxShowLimit(Integer maxShowLimit) {
        this.maxShowLimitSet = true;
        this.maxShowLimit = maxShowLimit;
      }

      @Override
      public void mergeFrom(FeatureFlags.RestoreAuthFlowConfig src) {

        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!minimumDelaySet && src.isMinimumDelayChanged()) {
          setMinimumDelay(src.getMinimumDelay());
        }

        // A source's list replaces the four defaults whole.
        if (!timePointsSet && src.isTimePointsChanged()) {
          setTimePoints(src.getTimePoints());
        }

        if (!forceServiceChooserSet && src.isForceServiceChooserChanged()) {
          setForceServiceChooser(src.getForceServiceChooser());
        }

        if (!maxShowLimitSet && src.isMaxShowLimitChanged()) {
          setMaxShowLimit(src.getMaxShowLimit());
        }
      }
    }

    /**
     * The pattern's two groups capture the scheme and the rest of the redirect path.
     */
    public static class LinkSettings implements FeatureFlags.ClickerConfig {
      /**
       * enabled starts false.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      /**
       * Anchored with ^ but not with $, so any string that starts with the prefix matches. Group 1
       * captures the scheme, http or https.
       */
      private String linkUrl = "^(https?)://(click.example/redir.*)";
      private boolean linkUrlSet = false;
      private String apiUrl = "https://clicker.example/api/v1/clickerproxy/mobile";
      private boolean apiUrlSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getLinkUrl()  {
        return linkUrl;
      }

      @Override
      public boolean isLinkUrlChanged()  {
        return linkUrlSet;
      }

      public void setLinkUrl(String linkUrl) {
        this.linkUrlSet = true;
        this.linkUrl = linkUrl;
      }

      @Override
      public String getApiUrl()  {
        return apiUrl;
      }

      @Override
      public boolean isApiUrlChanged()  {
        return apiUrlSet;
      }

      public void setApiUrl(String apiUrl) {
        this.apiUrlSet = true;
        this.apiUrl = apiUrl;
      }

      @Override
      public void mergeFrom(FeatureFlags.ClickerConfig src) {

        // Three independent blocks.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!linkUrlSet && src.isLinkUrlChanged()) {
          setLinkUrl(src.getLinkUrl());
        }

        if (!apiUrlSet && src.isApiUrlChanged()) {
          setApiUrl(src.getApiUrl());
        }
      }
    }

    /**
     * The clientId and clientSecret defaults are literal placeholder strings used until set or
     * merged.
     */
    public static class OAuthSettings implements FeatureFlags.PrebidConfig {
      /**
       * enabled starts false; the two id strings start as literal text.
       */
      private Boolean enabled = false;
      private boolean enabledSet = false;
      private String bannerConfigId = "YOUR_CLIENT_ID";
      private boolean bannerConfigIdSet = false;
      private String interstitialConfigId = "YOUR_CLIENT_SECRET";
      private boolean interstitialConfigIdSet = false;

      @Override
      public Boolean getEnabled()  {
        return enabled;
      }

      @Override
      public boolean isEnabledChanged()  {
        return enabledSet;
      }

      public void setEnabled(Boolean enabled) {
        this.enabledSet = true;
        this.enabled = enabled;
      }

      @Override
      public String getBannerConfigId()  {
        return bannerConfigId;
      }

      @Override
      public boolean isBannerConfigIdChanged()  {
        return bannerConfigIdSet;
      }

      public void setBannerConfigId(String bannerConfigId) {
        this.bannerConfigIdSet = true;
        this.bannerConfigId = bannerConfigId;
      }

      @Override
      public String getInterstitialConfigId()  {
        return interstitialConfigId;
      }

      @Override
      public boolean isInterstitialConfigIdChanged()  {
        return interstitialConfigIdSet;
      }

      public void setInterstitialConfigId(String interstitialConfigId) {
        this.interstitialConfigIdSet = true;
        this.interstitialConfigId = interstitialConfigId;
      }

      @Override
      public void mergeFrom(FeatureFlags.PrebidConfig src) {

        // Three independent blocks.
        if (!enabledSet && src.isEnabledChanged()) {
          setEnabled(src.getEnabled());
        }

        if (!bannerConfigIdSet && src.isBannerConfigIdChanged()) {
          setBannerConfigId(src.getBannerConfigId());
        }

        if (!interstitialConfigIdSet && src.isInterstitialConfigIdChanged()) {
          setInterstitialConfigId(src.getInterstitialConfigId());
        }
      }
    }

    /**
     * enabled defaults to true; snackbar always merges recursively.
     */
    public static class SearchSettings implements FeatureFlags.MessageFromShortcutConfig {
      /**
       * subject starts empty and useDefaultIcon true.
       */
      private String subject = "";
      private boolean subjectSet = false;
      private Boolean useDefaultIcon = true;
      private boolean useDefaultIconSet = false;
      /**
       * A fresh SnackbarConfigImpl for each instance.
       */
      private FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbarConfig = new SearchSettings.SnackbarConfigImpl();
      private boolean snackbarConfigSet = false;

      @Override
      public String getSubject()  {
        return subject;
      }

      @Override
      public boolean isSubjectChanged()  {
        return subjectSet;
      }

      public void setSubject(String subject) {
        this.subjectSet = true;
        this.subject = subject;
      }

      @Override
      public Boolean getUseDefaultIcon()  {
        return useDefaultIcon;
      }

      @Override
      public boolean isUseDefaultIconChanged()  {
        return useDefaultIconSet;
      }

      public void setUseDefaultIcon(Boolean useDefaultIcon) {
        this.useDefaultIconSet = true;
        this.useDefaultIcon = useDefaultIcon;
      }

      @Override
      public FeatureFlags.MessageFromShortcutConfig.SnackbarConfig getSnackbarConfig()  {
        return snackbarConfig;
      }

      @Override
      public boolean isSnackbarConfigChanged()  {
        return snackbarConfigSet;
      }

      public void setSnackbarConfig(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig snackbarConfig) {
        this.snackbarConfigSet = true;
        this.snackbarConfig = snackbarConfig;
      }

      @Override
      public void mergeFrom(FeatureFlags.MessageFromShortcutConfig src) {

        if (!subjectSet && src.isSubjectChanged()) {
          setSubject(src.getSubject());
        }

        if (!useDefaultIconSet && src.isUseDefaultIconChanged()) {
          setUseDefaultIcon(src.getUseDefaultIcon());
        }

        // Runs whatever snackbarConfigSet says, so a snackbar block installed with
        // setSnackbarConfig is still filled from src.
        snackbarConfig.mergeFrom(src.getSnackbarConfig());
      }

      /**
       * Three independent fields, each filled in only when unset here and set in src.
       */
      public static class SnackbarConfigImpl implements FeatureFlags.MessageFromShortcutConfig.SnackbarConfig {
        /**
         * Both Boolean flags start false and the text starts empty.
         */
        private Boolean needAskBeforeInsertTextFromClipboard = false;
        private boolean needAskBeforeInsertTextFromClipboardSet = false;
        private Boolean needShowSnackbar = false;
        private boolean needShowSnackbarSet = false;
        private String textForSnackbar = "";
        private boolean textForSnackbarSet = false;

        @Override
        public Boolean getNeedAskBeforeInsertTextFromClipboard()  {
          return needAskBeforeInsertTextFromClipboard;
        }

        @Override
        public boolean isNeedAskBeforeInsertTextFromClipboardChanged()  {
          return needAskBeforeInsertTextFromClipboardSet;
        }

        public void setNeedAskBeforeInsertTextFromClipboard(Boolean needAskBeforeInsertTextFromClipboard) {
          this.needAskBeforeInsertTextFromClipboardSet = true;
          this.needAskBeforeInsertTextFromClipboard = needAskBeforeInsertTextFromClipboard;
        }

        @Override
        public Boolean getNeedShowSnackbar()  {
          return needShowSnackbar;
        }

        @Override
        public boolean isNeedShowSnackbarChanged()  {
          return needShowSnackbarSet;
        }

        public void setNeedShowSnackbar(Boolean needShowSnackbar) {
          this.needShowSnackbarSet = true;
          this.needShowSnackbar = needShowSnackbar;
        }

        @Override
        public String getTextForSnackbar()  {
          return textForSnackbar;
        }

        @Override
        public boolean isTextForSnackbarChanged()  {
          return textForSnackbarSet;
        }

        public void setTextForSnackbar(String textForSnackbar) {
          this.textForSnackbarSet = true;
          this.textForSnackbar = textForSnackbar;
        }

        @Override
        public void mergeFrom(FeatureFlags.MessageFromShortcutConfig.SnackbarConfig src) {

          // Three independent blocks.
          if (!needAskBeforeInsertTextFromClipboardSet && src.isNeedAskBeforeInsertTextFromClipboardChanged()) {
            setNeedAskBeforeInsertTextFromClipboard(src.getNeedAskBeforeInsertTextFromClipboard());
          }

          if (!needShowSnackbarSet && src.isNeedShowSnackbarChanged()) {
            setNeedShowSnackbar(src.getNeedShowSnackbar());
          }

          if (!textForSnackbarSet && src.isTextForSnackbarChanged()) {
            setTextForSnackbar(src.getTextForSnackbar());
          }
        }
      }
    }

    /**
     * events is replaced whole from src, never appended.
     */
    public static class ShareSettings implements FeatureFlags.WebviewEventConfig {
      /**
       * loggingEnabled starts false, analyticsRegex empty, and ampFallbackLogTags immutable and
       * empty.
       */
      private Boolean loggingEnabled = false;
      private boolean loggingEnabledSet = false;
      private String analyticsRegex = "";
      private boolean analyticsRegexSet = false;
      private List<String> ampFallbackLogTags = Collections.emptyList();
      private boolean ampFallbackLogTagsSet = false;

      @Override
      public Boolean getLoggingEnabled()  {
        return loggingEnabled;
      }

      @Override
      public boolean isLoggingEnabledChanged()  {
        return loggingEnabledSet;
      }

      public void setLoggingEnabled(Boolean loggingEnabled) {
        this.loggingEnabledSet = true;
        this.loggingEnabled = loggingEnabled;
      }

      @Override
      public String getAnalyticsRegex()  {
        return analyticsRegex;
      }

      @Override
      public boolean isAnalyticsRegexChanged()  {
        return analyticsRegexSet;
      }

      public void setAnalyticsRegex(String analyticsRegex) {
        this.analyticsRegexSet = true;
        this.analyticsRegex = analyticsRegex;
      }

      @Override
      public List<String> getAmpFallbackLogTags()  {
        return ampFallbackLogTags;
      }

      @Override
      public boolean isAmpFallbackLogTagsChanged()  {
        return ampFallbackLogTagsSet;
      }

      public void setAmpFallbackLogTags(List<String> ampFallbackLogTags) {
        this.ampFallbackLogTagsSet = true;
        this.ampFallbackLogTags = ampFallbackLogTags;
      }

      @Override
      public void mergeFrom(FeatureFlags.WebviewEventConfig src) {

        // Three independent blocks.
        if (!loggingEnabledSet && src.isLoggingEnabledChanged()) {
          setLoggingEnabled(src.getLoggingEnabled());
        }

        if (!analyticsRegexSet && src.isAnalyticsRegexChanged()) {
          setAnalyticsRegex(src.getAnalyticsRegex());
        }

        // After copying, the tag list is shared by reference.
        if (!ampFallbackLogTagsSet && src.isAmpFallbackLogTagsChanged()) {
          setAmpFallbackLogTags(src.getAmpFallbackLogTags());
        }
      }
    }
  }
}
