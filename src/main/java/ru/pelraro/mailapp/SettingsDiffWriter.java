/*
 * Copies one configuration snapshot into a settings tree and attaches change flags from a second
 * snapshot. Each value written comes from oldResult, either from its getters or from the entries
 * of its maps. The boolean passed to copyWithName comes from newResult's matching isXChanged()
 * getter, except for map entries, which take their container's isChanged(). The one static method
 * walks the tree from root downward. At each level it fetches a StrictObjectField child by key,
 * reads the matching nested object from both sources, passes that child its flag, then handles the
 * leaves in setValue/copyWithName pairs. The method keeps no state and returns nothing, so its
 * only effect is the calls it makes on fields reached from root.
 */
package ru.pelraro.mailapp;

import java.util.Map;

import ru.pelraro.flexsettings.model.FreeObjectField;
import ru.pelraro.flexsettings.model.StrictObjectField;

/**
 * Holds one static method and declares no fields or constructor, so there is no instance state to
 * set up before calling writeSettingsDiff.
 */
public class SettingsDiffWriter {
  // Values are taken from oldResult, change flags from newResult.
  public static void writeSettingsDiff(
      StrictObjectField root,
      AppConfigSource oldResult,
      AppConfigSource newResult) {
    // Each leaf is handled as two calls on the same key: setValue with the old getter's result,
    // then copyWithName with the new source's flag. For example, if oldResult.getSegment() returns
    // A and newResult.isSegmentChanged() returns true, the segment field holds A and receives
    // true, even when newResult's own segment is something else. getField is called again for the
    // second call rather than kept in a local.
    root.getField("segment").asStringField().setValue(oldResult.getSegment());
    root.getField("segment").copyWithName(newResult.isSegmentChanged());
    // segments is fetched as a FreeObjectField, whose children are created below with addField
    // from keys found at run time rather than fetched by fixed names.
    FreeObjectField segments = root.getField("segments").asFreeObjectField();
    // The container's copyWithName call comes before the loop. Each child added below reads
    // segments.isChanged(), so every child sees whatever the container reports after this call.
    segments.copyWithName(newResult.isSegmentsChanged());

    // Only keys present in oldResult.getSegments() become children, so a key that appears only in
    // newResult's map never shows up in the tree. An empty map adds no children, and the container
    // still keeps its flag. A null map throws NullPointerException at entrySet(), after segment
    // has already been written. Map keys are unique, so addField runs at most once per key during
    // one call.
    for(Map.Entry<String, String> entry: oldResult.getSegments().entrySet()) {
      // addField returns the new child, and it is used at once to store the old string value. An
      // entry with key k and value v yields a child named k that holds v.
      segments.addField(entry.getKey()).asStringField().setValue(entry.getValue());
      // The child is looked up again by key, and its flag is the container's isChanged() rather
      // than a per-entry comparison. With three entries, all three receive the same boolean,
      // whether or not their own values differ between the two sources.
      segments.getField(entry.getKey()).copyWithName(segments.isChanged());
    }

    // config_v and cond_s follow the same pairing as segment: the value comes from oldResult's
    // top-level getter and the flag from newResult's. Neither one depends on getFeatures().
    root.getField("config_v").asStringField().setValue(oldResult.getConfigVersion());
    root.getField("config_v").copyWithName(newResult.isConfigVersionChanged());
    root.getField("cond_s").asStringField().setValue(oldResult.getCondS());
    root.getField("cond_s").copyWithName(newResult.isCondSChanged());
    // From here on, every value comes from the FeatureFlags returned by getFeatures(). A null config
    // on either source throws at the first getter call on it, after segment, segments, config_v
    // and cond_s have already been written.
    StrictObjectField config = root.getField("config").asStrictObjectField();
    // oldAnalytics and newAnalytics hold the FeatureFlags of each source. Despite their names,
    // every group written below, not only analytics keys, reads its value and flag through these
    // two objects.
    AppConfigSource.FeatureFlags oldAnalytics = oldResult.getFeatures();
    AppConfigSource.FeatureFlags newAnalytics = newResult.getFeatures();
    // config's own flag comes from newResult.isConfigChanged(), a top-level getter, while each
    // direct child of config takes its flag from newAnalytics. The same split repeats at every
    // level: a subtree's flag is read from its parent object in the new source, and its leaves'
    // flags from the new subtree object itself.
    config.copyWithName(newResult.isConfigChanged());
    // Each nested group uses four steps: fetch the StrictObjectField child, read the matching
    // sub-object from both FeatureFlags, pass the parent's isXChanged() to the child, then write
    // the leaves. On each leaf, the old getter runs before the new flag method. So a null old
    // sub-object throws at the first setValue and a null new one at the first copyWithName, and
    // all earlier fields stay written.
    StrictObjectField webview_event = config.getField("webview_event").asStrictObjectField();
    AppConfigSource.FeatureFlags.WebviewEventConfig oldWebview_event = oldAnalytics.getWebviewEvent();
    AppConfigSource.FeatureFlags.WebviewEventConfig newWebview_event = newAnalytics.getWebviewEvent();
    webview_event.copyWithName(newAnalytics.isWebviewEventChanged());
    // Each key is fetched through a typed accessor: logging_enabled goes through asBooleanField
    // and analytics_regex through asStringField. Changing what a key holds means changing both the
    // accessor and the getter used on that line.
    webview_event.getField("logging_enabled").asBooleanField().setValue(oldWebview_event.getLoggingEnabled());
    webview_event.getField("logging_enabled").copyWithName(newWebview_event.isLoggingEnabledChanged());
    webview_event.getField("analytics_regex").asStringField().setValue(oldWebview_event.getAnalyticsRegex());
    webview_event.getField("analytics_regex").copyWithName(newWebview_event.isAnalyticsRegexChanged());
    // This group mixes a string leaf, a boolean leaf and the nested snackbar_config subtree. The
    // group's own flag is newAnalytics.isMessageFromShortcutConfigChanged(), while its leaves take
    // their flags from newMessage_from_shortcut_config.
    StrictObjectField message_from_shortcut_config = config.getField("message_from_shortcut_config").asStrictObjectField();
    AppConfigSource.FeatureFlags.MessageFromShortcutConfig oldMessage_from_shortcut_config = oldAnalytics.getMessageFromShortcutConfig();
    AppConfigSource.FeatureFlags.MessageFromShortcutConfig newMessage_from_shortcut_config = newAnalytics.getMessageFromShortcutConfig();
    message_from_shortcut_config.copyWithName(newAnalytics.isMessageFromShortcutConfigChanged());
    message_from_shortcut_config.getField("subject").asStringField().setValue(oldMessage_from_shortcut_config.getSubject());
    message_from_shortcut_config.getField("subject").copyWithName(newMessage_from_shortcut_config.isSubjectChanged());
    message_from_shortcut_config.getField("use_default_icon").asBooleanField().setValue(oldMessage_from_shortcut_config.getUseDefaultIcon());
    message_from_shortcut_config.getField("use_default_icon").copyWithName(newMessage_from_shortcut_config.isUseDefaultIconChanged());
    // The snackbar_config key is looked up on message_from_shortcut_config, not on config, so it
    // names a child of that group two levels below config. Its flag comes from the new parent
    // object, newMessage_from_shortcut_config.
    StrictObjectField snackbar_config = message_from_shortcut_config.getField("snackbar_config").asStrictObjectField();
    AppConfigSource.FeatureFlags.MessageFromShortcutConfig.SnackbarConfig oldSnackbar_config = oldMessage_from_shortcut_config.getSnackbarConfig();
    AppConfigSource.FeatureFlags.MessageFromShortcutConfig.SnackbarConfig newSnackbar_config = newMessage_from_shortcut_config.getSnackbarConfig();
    snackbar_config.copyWithName(newMessage_from_shortcut_config.isSnackbarConfigChanged());
    // The three snackbar leaves are two booleans and one string. Each is written from
    // oldSnackbar_config and flagged from newSnackbar_config, in the same value-then-flag order as
    // every other leaf.
    snackbar_config.getField("need_ask_before_insert_text_from_clipboard").asBooleanField().setValue(oldSnackbar_config.getNeedAskBeforeInsertTextFromClipboard());
    snackbar_config.getField("need_ask_before_insert_text_from_clipboard").copyWithName(newSnackbar_config.isNeedAskBeforeInsertTextFromClipboardChanged());
    snackbar_config.getField("need_show_snackbar").asBooleanField().setValue(oldSnackbar_config.getNeedShowSnackbar());
    snackbar_config.getField("need_show_snackbar").copyWithName(newSnackbar_config.isNeedShowSnackbarChanged());
    snackbar_config.getField("text_for_snackbar").asStringField().setValue(oldSnackbar_config.getTextForSnackbar());
    snackbar_config.getField("text_for_snackbar").copyWithName(newSnackbar_config.isTextForSnackbarChanged());
    // prebid holds an enabled boolean and two string ids. The key enabled recurs in many groups,
    // such as clicker, restore_auth_flow and amp_settings. Each lookup is made on its own parent
    // field, so the shared name never refers to the wrong group.
    StrictObjectField prebid = config.getField("prebid").asStrictObjectField();
    AppConfigSource.FeatureFlags.PrebidConfig oldPrebid = oldAnalytics.getPrebid();
    AppConfigSource.FeatureFlags.PrebidConfig newPrebid = newAnalytics.getPrebid();
    prebid.copyWithName(newAnalytics.isPrebidChanged());
    prebid.getField("enabled").asBooleanField().setValue(oldPrebid.getEnabled());
    prebid.getField("enabled").copyWithName(newPrebid.isEnabledChanged());
    prebid.getField("banner_config_id").asStringField().setValue(oldPrebid.getBannerConfigId());
    prebid.getField("banner_config_id").copyWithName(newPrebid.isBannerConfigIdChanged());
    prebid.getField("interstitial_config_id").asStringField().setValue(oldPrebid.getInterstitialConfigId());
    prebid.getField("interstitial_config_id").copyWithName(newPrebid.isInterstitialConfigIdChanged());
    // Leaves that sit directly under config, starting here, skip the sub-object step. Their value
    // is read straight from oldAnalytics and their flag from newAnalytics.
    config.getField("ok_http_network_service_enabled").asBooleanField().setValue(oldAnalytics.getOkHttpNetworkServiceEnabled());
    config.getField("ok_http_network_service_enabled").copyWithName(newAnalytics.isOkHttpNetworkServiceEnabledChanged());
    // ok_http_ping_interval is one of exactly three keys written through asLongField; the other
    // two are send_delay and sending_outdate_period_s. Every other numeric key in this method uses
    // asIntegerField.
    config.getField("ok_http_ping_interval").asLongField().setValue(oldAnalytics.getOkHttpPingInterval());
    config.getField("ok_http_ping_interval").copyWithName(newAnalytics.isOkHttpPingIntervalChanged());
    // These top-level boolean pairs do not depend on each other. Their order only decides which
    // fields are already written if a later getter throws part way through.
    config.getField("request_duration_analytics_enabled").asBooleanField().setValue(oldAnalytics.getRequestDurationAnalyticsEnabled());
    config.getField("request_duration_analytics_enabled").copyWithName(newAnalytics.isRequestDurationAnalyticsEnabledChanged());
    config.getField("crashlytics_enabled").asBooleanField().setValue(oldAnalytics.getCrashlyticsEnabled());
    config.getField("crashlytics_enabled").copyWithName(newAnalytics.isCrashlyticsEnabledChanged());
    config.getField("batch_prefetch_enabled").asBooleanField().setValue(oldAnalytics.getBatchPrefetchEnabled());
    config.getField("batch_prefetch_enabled").copyWithName(newAnalytics.isBatchPrefetchEnabledChanged());
    config.getField("enable_system_useragent_update").asBooleanField().setValue(oldAnalytics.getEnableSystemUseragentUpdate());
    config.getField("enable_system_useragent_update").copyWithName(newAnalytics.isEnableSystemUseragentUpdateChanged());
    config.getField("move_push_processing_enabled").asBooleanField().setValue(oldAnalytics.getMovePushProcessingEnabled());
    config.getField("move_push_processing_enabled").copyWithName(newAnalytics.isMovePushProcessingEnabledChanged());
    // clicker has one boolean and two string leaves. If the old clicker's getEnabled() gives true
    // and the new clicker's isEnabledChanged() gives false, the tree's clicker.enabled holds true
    // and receives false.
    StrictObjectField clicker = config.getField("clicker").asStrictObjectField();
    AppConfigSource.FeatureFlags.ClickerConfig oldClicker = oldAnalytics.getClicker();
    AppConfigSource.FeatureFlags.ClickerConfig newClicker = newAnalytics.getClicker();
    clicker.copyWithName(newAnalytics.isClickerChanged());
    clicker.getField("enabled").asBooleanField().setValue(oldClicker.getEnabled());
    clicker.getField("enabled").copyWithName(newClicker.isEnabledChanged());
    clicker.getField("link_url").asStringField().setValue(oldClicker.getLinkUrl());
    clicker.getField("link_url").copyWithName(newClicker.isLinkUrlChanged());
    clicker.getField("api_url").asStringField().setValue(oldClicker.getApiUrl());
    clicker.getField("api_url").copyWithName(newClicker.isApiUrlChanged());
    // In restore_auth_flow, minimum_delay and max_show_limit go through asIntegerField and the
    // other two leaves are booleans. Suppose the old object's getMinimumDelay() gives 30 and the
    // new one's gives 60, with isMinimumDelayChanged() true. The field then holds 30 and receives
    // true, and the new value 60 is never read here.
    StrictObjectField restore_auth_flow = config.getField("restore_auth_flow").asStrictObjectField();
    AppConfigSource.FeatureFlags.RestoreAuthFlowConfig oldRestore_auth_flow = oldAnalytics.getRestoreAuthFlow();
    AppConfigSource.FeatureFlags.RestoreAuthFlowConfig newRestore_auth_flow = newAnalytics.getRestoreAuthFlow();
    restore_auth_flow.copyWithName(newAnalytics.isRestoreAuthFlowChanged());
    restore_auth_flow.getField("enabled").asBooleanField().setValue(oldRestore_auth_flow.getEnabled());
    restore_auth_flow.getField("enabled").copyWithName(newRestore_auth_flow.isEnabledChanged());
    restore_auth_flow.getField("minimum_delay").asIntegerField().setValue(oldRestore_auth_flow.getMinimumDelay());
    restore_auth_flow.getField("minimum_delay").copyWithName(newRestore_auth_flow.isMinimumDelayChanged());
    restore_auth_flow.getField("force_service_chooser").asBooleanField().setValue(oldRestore_auth_flow.getForceServiceChooser());
    restore_auth_flow.getField("force_service_chooser").copyWithName(newRestore_auth_flow.isForceServiceChooserChanged());
    restore_auth_flow.getField("max_show_limit").asIntegerField().setValue(oldRestore_auth_flow.getMaxShowLimit());
    restore_auth_flow.getField("max_show_limit").copyWithName(newRestore_auth_flow.isMaxShowLimitChanged());
    // These three top-level pairs are one boolean and two strings, each read straight from
    // oldAnalytics and flagged from newAnalytics.
    config.getField("beta_channel_enabled").asBooleanField().setValue(oldAnalytics.getBetaChannelEnabled());
    config.getField("beta_channel_enabled").copyWithName(newAnalytics.isBetaChannelEnabledChanged());
    config.getField("gibdd_plate_skin").asStringField().setValue(oldAnalytics.getGibddPlateSkin());
    config.getField("gibdd_plate_skin").copyWithName(newAnalytics.isGibddPlateSkinChanged());
    config.getField("jsonname").asStringField().setValue(oldAnalytics.getJsonname());
    config.getField("jsonname").copyWithName(newAnalytics.isJsonnameChanged());
    // trusted_urls repeats the segments pattern one level down. It is a FreeObjectField under
    // config that gets its flag from newAnalytics before any of its children exist.
    FreeObjectField trusted_urls = config.getField("trusted_urls").asFreeObjectField();
    trusted_urls.copyWithName(newAnalytics.isTrustedUrlsChanged());

    // Entries come only from oldAnalytics.getTrustedUrls(). A null map throws here, after every
    // earlier config field has been written. An empty map leaves the container with its flag but
    // no children.
    for(Map.Entry<String, String> entry: oldAnalytics.getTrustedUrls().entrySet()) {
      trusted_urls.addField(entry.getKey()).asStringField().setValue(entry.getValue());
      // As with segments, each entry takes the container's isChanged(). Two entries give two
      // children that both carry the same boolean, however their individual values compare between
      // the sources.
      trusted_urls.getField(entry.getKey()).copyWithName(trusted_urls.isChanged());
    }

    // trusted_urls_loading_view_enabled is a sibling key under config, not a child of
    // trusted_urls, so the loop above does not touch it.
    config.getField("trusted_urls_loading_view_enabled").asBooleanField().setValue(oldAnalytics.getTrustedUrlsLoadingViewEnabled());
    config.getField("trusted_urls_loading_view_enabled").copyWithName(newAnalytics.isTrustedUrlsLoadingViewEnabledChanged());
    // notification_smart_replies mixes kinds: two booleans, one string, two integers
    // (retries_amount_limit and retry_delay) and one long (send_delay). Each leaf is fetched with
    // the accessor for its kind.
    StrictObjectField notification_smart_replies = config.getField("notification_smart_replies").asStrictObjectField();
    AppConfigSource.FeatureFlags.NotificationSmartRepliesConfig oldNotification_smart_replies = oldAnalytics.getNotificationSmartReplies();
    AppConfigSource.FeatureFlags.NotificationSmartRepliesConfig newNotification_smart_replies = newAnalytics.getNotificationSmartReplies();
    notification_smart_replies.copyWithName(newAnalytics.isNotificationSmartRepliesChanged());
    notification_smart_replies.getField("enabled").asBooleanField().setValue(oldNotification_smart_replies.getEnabled());
    notification_smart_replies.getField("enabled").copyWithName(newNotification_smart_replies.isEnabledChanged());
    notification_smart_replies.getField("mark_read_enabled").asBooleanField().setValue(oldNotification_smart_replies.getMarkReadEnabled());
    notification_smart_replies.getField("mark_read_enabled").copyWithName(newNotification_smart_replies.isMarkReadEnabledChanged());
    notification_smart_replies.getField("action_on_select").asStringField().setValue(oldNotification_smart_replies.getActionOnSelect());
    notification_smart_replies.getField("action_on_select").copyWithName(newNotification_smart_replies.isActionOnSelectChanged());
    notification_smart_replies.getField("retries_amount_limit").asIntegerField().setValue(oldNotification_smart_replies.getRetriesAmountLimit());
    notification_smart_replies.getField("retries_amount_limit").copyWithName(newNotification_smart_replies.isRetriesAmountLimitChanged());
    notification_smart_replies.getField("retry_delay").asIntegerField().setValue(oldNotification_smart_replies.getRetryDelay());
    notification_smart_replies.getField("retry_delay").copyWithName(newNotification_smart_replies.isRetryDelayChanged());
    notification_smart_replies.getField("send_delay").asLongField().setValue(oldNotification_smart_replies.getSendDelay());
    notification_smart_replies.getField("send_delay").copyWithName(newNotification_smart_replies.isSendDelayChanged());
    // auth_flow is the deepest branch. It contains two_step_auth, which in turn contains
    // universal_auth_variants, plus the sibling subtrees smartlock and account_manager. Every
    // level reads its flag from the new object one level above it.
    StrictObjectField auth_flow = config.getField("auth_flow").asStrictObjectField();
    AppConfigSource.FeatureFlags.AuthFlowConfig oldAuth_flow = oldAnalytics.getAuthFlow();
    AppConfigSource.FeatureFlags.AuthFlowConfig newAuth_flow = newAnalytics.getAuthFlow();
    auth_flow.copyWithName(newAnalytics.isAuthFlowChanged());
    // two_step_auth takes its flag from newAuth_flow. Its own leaves and its
    // universal_auth_variants subtree take their flags from newTwo_step_auth.
    StrictObjectField two_step_auth = auth_flow.getField("two_step_auth").asStrictObjectField();
    AppConfigSource.FeatureFlags.AuthFlowConfig.TwoStepAuthConfig oldTwo_step_auth = oldAuth_flow.getTwoStepAuth();
    AppConfigSource.FeatureFlags.AuthFlowConfig.TwoStepAuthConfig newTwo_step_auth = newAuth_flow.getTwoStepAuth();
    two_step_auth.copyWithName(newAuth_flow.isTwoStepAuthChanged());
    two_step_auth.getField("skip_domain_chooser").asBooleanField().setValue(oldTwo_step_auth.getSkipDomainChooser());
    two_step_auth.getField("skip_domain_chooser").copyWithName(newTwo_step_auth.isSkipDomainChooserChanged());
    // Keys with an is_ prefix map to getters and flag methods without the prefix. is_keyboard_open
    // uses getKeyboardOpen and isKeyboardOpenChanged, and is_locked_while_empty and is_hyperlink
    // follow the same rule. A new key of that form needs the same mapping.
    StrictObjectField universal_auth_variants = two_step_auth.getField("universal_auth_variants").asStrictObjectField();
    AppConfigSource.FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig oldUniversal_auth_variants = oldTwo_step_auth.getUniversalAuthVariants();
    AppConfigSource.FeatureFlags.AuthFlowConfig.TwoStepAuthConfig.UniversalAuthVariantsConfig newUniversal_auth_variants = newTwo_step_auth.getUniversalAuthVariants();
    universal_auth_variants.copyWithName(newTwo_step_auth.isUniversalAuthVariantsChanged());
    universal_auth_variants.getField("auth_design").asStringField().setValue(oldUniversal_auth_variants.getAuthDesign());
    universal_auth_variants.getField("auth_design").copyWithName(newUniversal_auth_variants.isAuthDesignChanged());
    // These three boolean leaves are read from oldUniversal_auth_variants and flagged from
    // newUniversal_auth_variants, the objects fetched for this subtree.
    universal_auth_variants.getField("is_keyboard_open").asBooleanField().setValue(oldUniversal_auth_variants.getKeyboardOpen());
    universal_auth_variants.getField("is_keyboard_open").copyWithName(newUniversal_auth_variants.isKeyboardOpenChanged());
    universal_auth_variants.getField("is_locked_while_empty").asBooleanField().setValue(oldUniversal_auth_variants.getLockedWhileEmpty());
    universal_auth_variants.getField("is_locked_while_empty").copyWithName(newUniversal_auth_variants.isLockedWhileEmptyChanged());
    universal_auth_variants.getField("is_hyperlink").asBooleanField().setValue(oldUniversal_auth_variants.getHyperlink());
    universal_auth_variants.getField("is_hyperlink").copyWithName(newUniversal_auth_variants.isHyperlinkChanged());
    // After the universal_auth_variants subtree is finished, writing returns to two_step_auth's
    // own leaves, read from oldTwo_step_auth.
    two_step_auth.getField("enabled").asBooleanField().setValue(oldTwo_step_auth.getEnabled());
    two_step_auth.getField("enabled").copyWithName(newTwo_step_auth.isEnabledChanged());
    two_step_auth.getField("enter_btn_position").asStringField().setValue(oldTwo_step_auth.getEnterBtnPosition());
    two_step_auth.getField("enter_btn_position").copyWithName(newTwo_step_auth.isEnterBtnPositionChanged());
    two_step_auth.getField("immediate_code_auth_enabled").asBooleanField().setValue(oldTwo_step_auth.getImmediateCodeAuthEnabled());
    two_step_auth.getField("immediate_code_auth_enabled").copyWithName(newTwo_step_auth.isImmediateCodeAuthEnabledChanged());
    // code_auth_enabled appears here under two_step_auth, read from oldTwo_step_auth, and again
    // under auth_flow a few pairs later, read from oldAuth_flow. The two are separate fields under
    // different parents and can hold different values.
    two_step_auth.getField("code_auth_enabled").asBooleanField().setValue(oldTwo_step_auth.getCodeAuthEnabled());
    two_step_auth.getField("code_auth_enabled").copyWithName(newTwo_step_auth.isCodeAuthEnabledChanged());
    two_step_auth.getField("immediate_code_auth_url").asStringField().setValue(oldTwo_step_auth.getImmediateCodeAuthUrl());
    two_step_auth.getField("immediate_code_auth_url").copyWithName(newTwo_step_auth.isImmediateCodeAuthUrlChanged());
    // Back at the auth_flow level, these leaves read from oldAuth_flow and newAuth_flow, not from
    // the two_step_auth objects used just above.
    auth_flow.getField("email_services_locale_independent_enabled").asBooleanField().setValue(oldAuth_flow.getEmailServicesLocaleIndependentEnabled());
    auth_flow.getField("email_services_locale_independent_enabled").copyWithName(newAuth_flow.isEmailServicesLocaleIndependentEnabledChanged());
    auth_flow.getField("code_auth_enabled").asBooleanField().setValue(oldAuth_flow.getCodeAuthEnabled());
    auth_flow.getField("code_auth_enabled").copyWithName(newAuth_flow.isCodeAuthEnabledChanged());
    auth_flow.getField("code_auth_url").asStringField().setValue(oldAuth_flow.getCodeAuthUrl());
    auth_flow.getField("code_auth_url").copyWithName(newAuth_flow.isCodeAuthUrlChanged());
    auth_flow.getField("oauth_enabled").asBooleanField().setValue(oldAuth_flow.getOauthEnabled());
    auth_flow.getField("oauth_enabled").copyWithName(newAuth_flow.isOauthEnabledChanged());
    // new_logins_suppress_oauth and existing_logins_suppress_oauth are written through
    // asStringField, so the getter's text is stored as-is rather than as a boolean.
    auth_flow.getField("new_logins_suppress_oauth").asStringField().setValue(oldAuth_flow.getNewLoginsSuppressOauth());
    auth_flow.getField("new_logins_suppress_oauth").copyWithName(newAuth_flow.isNewLoginsSuppressOauthChanged());
    auth_flow.getField("existing_logins_suppress_oauth").asStringField().setValue(oldAuth_flow.getExistingLoginsSuppressOauth());
    auth_flow.getField("existing_logins_suppress_oauth").copyWithName(newAuth_flow.isExistingLoginsSuppressOauthChanged());
    // smartlock and account_manager each hold a single boolean leaf named enable, not enabled. The
    // key string passed to getField has to match that exact name.
    StrictObjectField smartlock = auth_flow.getField("smartlock").asStrictObjectField();
    AppConfigSource.FeatureFlags.AuthFlowConfig.SmartlockConfig oldSmartlock = oldAuth_flow.getSmartlock();
    AppConfigSource.FeatureFlags.AuthFlowConfig.SmartlockConfig newSmartlock = newAuth_flow.getSmartlock();
    smartlock.copyWithName(newAuth_flow.isSmartlockChanged());
    smartlock.getField("enable").asBooleanField().setValue(oldSmartlock.getEnable());
    smartlock.getField("enable").copyWithName(newSmartlock.isEnableChanged());
    // account_manager repeats smartlock's shape. Its flag comes from newAuth_flow and its single
    // enable leaf from the account_manager objects of each source.
    StrictObjectField account_manager = auth_flow.getField("account_manager").asStrictObjectField();
    AppConfigSource.FeatureFlags.AuthFlowConfig.AccountManagerConfig oldAccount_manager = oldAuth_flow.getAccountManager();
    AppConfigSource.FeatureFlags.AuthFlowConfig.AccountManagerConfig newAccount_manager = newAuth_flow.getAccountManager();
    account_manager.copyWithName(newAuth_flow.isAccountManagerChanged());
    account_manager.getField("enable").asBooleanField().setValue(oldAccount_manager.getEnable());
    account_manager.getField("enable").copyWithName(newAccount_manager.isEnableChanged());
    StrictObjectField promo = config.getField("promo").asStrictObjectField();
    oldAnalytics.getPromo();
    newAnalytics.getPromo();
    // promo gets only its own flag, from newAnalytics.isPromoChanged(). No key under promo is
    // written.
    promo.copyWithName(newAnalytics.isPromoChanged());
    // resources holds one boolean, overridden. Its flag is read from newResources and its value
    // from oldResources.
    StrictObjectField resources = config.getField("resources").asStrictObjectField();
    AppConfigSource.FeatureFlags.ResourcesConfig oldResources = oldAnalytics.getResources();
    AppConfigSource.FeatureFlags.ResourcesConfig newResources = newAnalytics.getResources();
    resources.copyWithName(newAnalytics.isResourcesChanged());
    resources.getField("overridden").asBooleanField().setValue(oldResources.getOverridden());
    resources.getField("overridden").copyWithName(newResources.isOverriddenChanged());
    // From here to the change_category group, each key is a direct child of config. Booleans and
    // strings are mixed with one integer, connection_sampling_period_seconds.
    config.getField("use_common_mail_list").asBooleanField().setValue(oldAnalytics.getUseCommonMailList());
    config.getField("use_common_mail_list").copyWithName(newAnalytics.isUseCommonMailListChanged());
    config.getField("use_reference_table").asBooleanField().setValue(oldAnalytics.getUseReferenceTable());
    config.getField("use_reference_table").copyWithName(newAnalytics.isUseReferenceTableChanged());
    // The tree key is_using_js_calculated_height maps to getUsingJsCalculatedHeight and
    // isUsingJsCalculatedHeightChanged, with the is_ prefix dropped as in universal_auth_variants.
    config.getField("is_using_js_calculated_height").asBooleanField().setValue(oldAnalytics.getUsingJsCalculatedHeight());
    config.getField("is_using_js_calculated_height").copyWithName(newAnalytics.isUsingJsCalculatedHeightChanged());
    // restore_access_url, cleanmaster_url and eula_url are copied as plain strings. Their contents
    // are not parsed or checked here.
    config.getField("restore_access_url").asStringField().setValue(oldAnalytics.getRestoreAccessUrl());
    config.getField("restore_access_url").copyWithName(newAnalytics.isRestoreAccessUrlChanged());
    config.getField("cleanmaster_url").asStringField().setValue(oldAnalytics.getCleanmasterUrl());
    config.getField("cleanmaster_url").copyWithName(newAnalytics.isCleanmasterUrlChanged());
    config.getField("eula_url").asStringField().setValue(oldAnalytics.getEulaUrl());
    config.getField("eula_url").copyWithName(newAnalytics.isEulaUrlChanged());
    config.getField("allow_registrations_without_phone").asBooleanField().setValue(oldAnalytics.getAllowRegistrationsWithoutPhone());
    config.getField("allow_registrations_without_phone").copyWithName(newAnalytics.isAllowRegistrationsWithoutPhoneChanged());
    config.getField("light_mode").asBooleanField().setValue(oldAnalytics.getLightMode());
    config.getField("light_mode").copyWithName(newAnalytics.isLightModeChanged());
    config.getField("disable_service_worker").asBooleanField().setValue(oldAnalytics.getDisableServiceWorker());
    config.getField("disable_service_worker").copyWithName(newAnalytics.isDisableServiceWorkerChanged());
    config.getField("unsubscribe_enabled").asBooleanField().setValue(oldAnalytics.getUnsubscribeEnabled());
    config.getField("unsubscribe_enabled").copyWithName(newAnalytics.isUnsubscribeEnabledChanged());
    config.getField("security_settings_url").asStringField().setValue(oldAnalytics.getSecuritySettingsUrl());
    config.getField("security_settings_url").copyWithName(newAnalytics.isSecuritySettingsUrlChanged());
    // security_settings_domains is written as a single string through asStringField, not as a map
    // or list of entries.
    config.getField("security_settings_domains").asStringField().setValue(oldAnalytics.getSecuritySettingsDomains());
    config.getField("security_settings_domains").copyWithName(newAnalytics.isSecuritySettingsDomainsChanged());
    config.getField("show_remove_dialog_in_mail_view").asBooleanField().setValue(oldAnalytics.getShowRemoveDialogInMailView());
    config.getField("show_remove_dialog_in_mail_view").copyWithName(newAnalytics.isShowRemoveDialogInMailViewChanged());
    config.getField("counter_badge_enabled").asBooleanField().setValue(oldAnalytics.getCounterBadgeEnabled());
    config.getField("counter_badge_enabled").copyWithName(newAnalytics.isCounterBadgeEnabledChanged());
    config.getField("sanitize_html_enabled").asBooleanField().setValue(oldAnalytics.getSanitizeHtmlEnabled());
    config.getField("sanitize_html_enabled").copyWithName(newAnalytics.isSanitizeHtmlEnabledChanged());
    config.getField("check_facebook_installed").asBooleanField().setValue(oldAnalytics.getCheckFacebookInstalled());
    config.getField("check_facebook_installed").copyWithName(newAnalytics.isCheckFacebookInstalledChanged());
    config.getField("data_attributes_extraction_enabled").asBooleanField().setValue(oldAnalytics.getDataAttributesExtractionEnabled());
    config.getField("data_attributes_extraction_enabled").copyWithName(newAnalytics.isDataAttributesExtractionEnabledChanged());
    config.getField("add_contact_footer_enabled").asBooleanField().setValue(oldAnalytics.getAddContactFooterEnabled());
    config.getField("add_contact_footer_enabled").copyWithName(newAnalytics.isAddContactFooterEnabledChanged());
    config.getField("read_push_button_show").asBooleanField().setValue(oldAnalytics.getReadPushButtonShow());
    config.getField("read_push_button_show").copyWithName(newAnalytics.isReadPushButtonShowChanged());
    config.getField("push_action_icon_allowed").asBooleanField().setValue(oldAnalytics.getPushActionIconAllowed());
    config.getField("push_action_icon_allowed").copyWithName(newAnalytics.isPushActionIconAllowedChanged());
    config.getField("libverify_enabled").asBooleanField().setValue(oldAnalytics.getLibverifyEnabled());
    config.getField("libverify_enabled").copyWithName(newAnalytics.isLibverifyEnabledChanged());
    config.getField("recaptcha_enabled").asBooleanField().setValue(oldAnalytics.getRecaptchaEnabled());
    config.getField("recaptcha_enabled").copyWithName(newAnalytics.isRecaptchaEnabledChanged());
    config.getField("msg_body_ad_block_enabled").asBooleanField().setValue(oldAnalytics.getMsgBodyAdBlockEnabled());
    config.getField("msg_body_ad_block_enabled").copyWithName(newAnalytics.isMsgBodyAdBlockEnabledChanged());
    // connection_sampling_period_seconds is the one integer in this run. An old value of 60 is
    // written as 60 whatever newAnalytics holds for it; newAnalytics affects only the flag.
    config.getField("connection_sampling_period_seconds").asIntegerField().setValue(oldAnalytics.getConnectionSamplingPeriodSeconds());
    config.getField("connection_sampling_period_seconds").copyWithName(newAnalytics.isConnectionSamplingPeriodSecondsChanged());
    config.getField("logs_in_crash_report_enabled").asBooleanField().setValue(oldAnalytics.getLogsInCrashReportEnabled());
    config.getField("logs_in_crash_report_enabled").copyWithName(newAnalytics.isLogsInCrashReportEnabledChanged());
    config.getField("user_data_refresh_enabled").asBooleanField().setValue(oldAnalytics.getUserDataRefreshEnabled());
    config.getField("user_data_refresh_enabled").copyWithName(newAnalytics.isUserDataRefreshEnabledChanged());
    config.getField("submit_form_enabled").asBooleanField().setValue(oldAnalytics.getSubmitFormEnabled());
    config.getField("submit_form_enabled").copyWithName(newAnalytics.isSubmitFormEnabledChanged());
    config.getField("safety_verification_enabled").asBooleanField().setValue(oldAnalytics.getSafetyVerificationEnabled());
    config.getField("safety_verification_enabled").copyWithName(newAnalytics.isSafetyVerificationEnabledChanged());
    // change_category holds a single boolean, allow_filter_creation, flagged from
    // newChange_category.
    StrictObjectField change_category = config.getField("change_category").asStrictObjectField();
    AppConfigSource.FeatureFlags.ChangeCategoryConfig oldChange_category = oldAnalytics.getChangeCategory();
    AppConfigSource.FeatureFlags.ChangeCategoryConfig newChange_category = newAnalytics.getChangeCategory();
    change_category.copyWithName(newAnalytics.isChangeCategoryChanged());
    change_category.getField("allow_filter_creation").asBooleanField().setValue(oldChange_category.getAllowFilterCreation());
    change_category.getField("allow_filter_creation").copyWithName(newChange_category.isAllowFilterCreationChanged());
    // schedule mixes a boolean (schedule_send), a string (default_tab) and an integer (delay). Its
    // group flag comes from newAnalytics.isScheduleChanged().
    StrictObjectField schedule = config.getField("schedule").asStrictObjectField();
    AppConfigSource.FeatureFlags.ScheduleConfig oldSchedule = oldAnalytics.getSchedule();
    AppConfigSource.FeatureFlags.ScheduleConfig newSchedule = newAnalytics.getSchedule();
    schedule.copyWithName(newAnalytics.isScheduleChanged());
    schedule.getField("schedule_send").asBooleanField().setValue(oldSchedule.getScheduleSend());
    schedule.getField("schedule_send").copyWithName(newSchedule.isScheduleSendChanged());
    schedule.getField("default_tab").asStringField().setValue(oldSchedule.getDefaultTab());
    schedule.getField("default_tab").copyWithName(newSchedule.isDefaultTabChanged());
    schedule.getField("delay").asIntegerField().setValue(oldSchedule.getDelay());
    schedule.getField("delay").copyWithName(newSchedule.isDelayChanged());
    // app_sync holds four integer leaves: meta_thread_option, mail_check, helpers and filters.
    // Each integer is copied from oldApp_sync without conversion.
    StrictObjectField app_sync = config.getField("app_sync").asStrictObjectField();
    AppConfigSource.FeatureFlags.AppSyncConfig oldApp_sync = oldAnalytics.getAppSync();
    AppConfigSource.FeatureFlags.AppSyncConfig newApp_sync = newAnalytics.getAppSync();
    app_sync.copyWithName(newAnalytics.isAppSyncChanged());
    app_sync.getField("meta_thread_option").asIntegerField().setValue(oldApp_sync.getMetaThreadOption());
    app_sync.getField("meta_thread_option").copyWithName(newApp_sync.isMetaThreadOptionChanged());
    app_sync.getField("mail_check").asIntegerField().setValue(oldApp_sync.getMailCheck());
    app_sync.getField("mail_check").copyWithName(newApp_sync.isMailCheckChanged());
    app_sync.getField("helpers").asIntegerField().setValue(oldApp_sync.getHelpers());
    app_sync.getField("helpers").copyWithName(newApp_sync.isHelpersChanged());
    app_sync.getField("filters").asIntegerField().setValue(oldApp_sync.getFilters());
    app_sync.getField("filters").copyWithName(newApp_sync.isFiltersChanged());
    // Another run of direct config children. min_supported_sbrowser_version, dkim_warning and
    // default_dkim_more_url are strings, server_quotation_trashold and drawer_scroll_angle are
    // integers, and the rest are booleans.
    config.getField("shrink_enabled").asBooleanField().setValue(oldAnalytics.getShrinkEnabled());
    config.getField("shrink_enabled").copyWithName(newAnalytics.isShrinkEnabledChanged());
    config.getField("real_select_all_enabled").asBooleanField().setValue(oldAnalytics.getRealSelectAllEnabled());
    config.getField("real_select_all_enabled").copyWithName(newAnalytics.isRealSelectAllEnabledChanged());
    config.getField("real_select_all_enabled_in_trash").asBooleanField().setValue(oldAnalytics.getRealSelectAllEnabledInTrash());
    config.getField("real_select_all_enabled_in_trash").copyWithName(newAnalytics.isRealSelectAllEnabledInTrashChanged());
    // min_supported_sbrowser_version is stored through asStringField, so no numeric comparison is
    // made on it here.
    config.getField("min_supported_sbrowser_version").asStringField().setValue(oldAnalytics.getMinSupportedSbrowserVersion());
    config.getField("min_supported_sbrowser_version").copyWithName(newAnalytics.isMinSupportedSbrowserVersionChanged());
    config.getField("cloud_upload_enabled").asBooleanField().setValue(oldAnalytics.getCloudUploadEnabled());
    config.getField("cloud_upload_enabled").copyWithName(newAnalytics.isCloudUploadEnabledChanged());
    config.getField("dkim_warning").asStringField().setValue(oldAnalytics.getDkimWarning());
    config.getField("dkim_warning").copyWithName(newAnalytics.isDkimWarningChanged());
    config.getField("default_dkim_more_url").asStringField().setValue(oldAnalytics.getDefaultDkimMoreUrl());
    config.getField("default_dkim_more_url").copyWithName(newAnalytics.isDefaultDkimMoreUrlChanged());
    config.getField("smart_reply_enabled").asBooleanField().setValue(oldAnalytics.getSmartReplyEnabled());
    config.getField("smart_reply_enabled").copyWithName(newAnalytics.isSmartReplyEnabledChanged());
    config.getField("backend_quote_enabled").asBooleanField().setValue(oldAnalytics.getBackendQuoteEnabled());
    config.getField("backend_quote_enabled").copyWithName(newAnalytics.isBackendQuoteEnabledChanged());
    // The key server_quotation_trashold and its getter and flag method share the same spelling, so
    // renaming one means renaming all three.
    config.getField("server_quotation_trashold").asIntegerField().setValue(oldAnalytics.getServerQuotationTrashold());
    config.getField("server_quotation_trashold").copyWithName(newAnalytics.isServerQuotationTrasholdChanged());
    config.getField("drawer_scroll_angle").asIntegerField().setValue(oldAnalytics.getDrawerScrollAngle());
    config.getField("drawer_scroll_angle").copyWithName(newAnalytics.isDrawerScrollAngleChanged());
    config.getField("firebase_performance_enabled").asBooleanField().setValue(oldAnalytics.getFirebasePerformanceEnabled());
    config.getField("firebase_performance_enabled").copyWithName(newAnalytics.isFirebasePerformanceEnabledChanged());
    config.getField("auth_type_preference_enabled").asBooleanField().setValue(oldAnalytics.getAuthTypePreferenceEnabled());
    config.getField("auth_type_preference_enabled").copyWithName(newAnalytics.isAuthTypePreferenceEnabledChanged());
    config.getField("sanitize_cookie_redirect_enabled").asBooleanField().setValue(oldAnalytics.getSanitizeCookieRedirectEnabled());
    config.getField("sanitize_cookie_redirect_enabled").copyWithName(newAnalytics.isSanitizeCookieRedirectEnabledChanged());
    config.getField("personal_data_processing_denial_visible").asBooleanField().setValue(oldAnalytics.getPersonalDataProcessingDenialVisible());
    config.getField("personal_data_processing_denial_visible").copyWithName(newAnalytics.isPersonalDataProcessingDenialVisibleChanged());
    // license_agreement holds four string leaves. agreement_date is one of them, so it is copied
    // as text without any date parsing here.
    StrictObjectField license_agreement = config.getField("license_agreement").asStrictObjectField();
    AppConfigSource.FeatureFlags.LicenseAgreementConfig oldLicense_agreement = oldAnalytics.getLicenseAgreement();
    AppConfigSource.FeatureFlags.LicenseAgreementConfig newLicense_agreement = newAnalytics.getLicenseAgreement();
    license_agreement.copyWithName(newAnalytics.isLicenseAgreementChanged());
    license_agreement.getField("agreement_date").asStringField().setValue(oldLicense_agreement.getAgreementDate());
    license_agreement.getField("agreement_date").copyWithName(newLicense_agreement.isAgreementDateChanged());
    license_agreement.getField("privacy_policy_url").asStringField().setValue(oldLicense_agreement.getPrivacyPolicyUrl());
    license_agreement.getField("privacy_policy_url").copyWithName(newLicense_agreement.isPrivacyPolicyUrlChanged());
    license_agreement.getField("terms_of_use_url").asStringField().setValue(oldLicense_agreement.getTermsOfUseUrl());
    license_agreement.getField("terms_of_use_url").copyWithName(newLicense_agreement.isTermsOfUseUrlChanged());
    license_agreement.getField("changes_high_level_summary_url").asStringField().setValue(oldLicense_agreement.getChangesHighLevelSummaryUrl());
    license_agreement.getField("changes_high_level_summary_url").copyWithName(newLicense_agreement.isChangesHighLevelSummaryUrlChanged());
    // In this run, out_date_period, glide_cache_size_kb, the three bandwidth defaults and
    // local_push_polling_period use asIntegerField. sending_outdate_period_s uses asLongField.
    config.getField("out_date_period").asIntegerField().setValue(oldAnalytics.getOutDatePeriod());
    config.getField("out_date_period").copyWithName(newAnalytics.isOutDatePeriodChanged());
    config.getField("glide_cache_size_kb").asIntegerField().setValue(oldAnalytics.getGlideCacheSizeKb());
    config.getField("glide_cache_size_kb").copyWithName(newAnalytics.isGlideCacheSizeKbChanged());
    config.getField("sending_outdate_period_s").asLongField().setValue(oldAnalytics.getSendingOutdatePeriodS());
    config.getField("sending_outdate_period_s").copyWithName(newAnalytics.isSendingOutdatePeriodSChanged());
    // The poor, moderate and good bandwidth defaults are written independently, and nothing here
    // checks any ordering among their three values.
    config.getField("default_poor_bandwidth").asIntegerField().setValue(oldAnalytics.getDefaultPoorBandwidth());
    config.getField("default_poor_bandwidth").copyWithName(newAnalytics.isDefaultPoorBandwidthChanged());
    config.getField("default_moderate_bandwidth").asIntegerField().setValue(oldAnalytics.getDefaultModerateBandwidth());
    config.getField("default_moderate_bandwidth").copyWithName(newAnalytics.isDefaultModerateBandwidthChanged());
    config.getField("default_good_bandwidth").asIntegerField().setValue(oldAnalytics.getDefaultGoodBandwidth());
    config.getField("default_good_bandwidth").copyWithName(newAnalytics.isDefaultGoodBandwidthChanged());
    config.getField("local_push_polling_period").asIntegerField().setValue(oldAnalytics.getLocalPushPollingPeriod());
    config.getField("local_push_polling_period").copyWithName(newAnalytics.isLocalPushPollingPeriodChanged());
    // allowed_ads_management is a string leaf, and it is the last top-level key before the
    // amp_settings group.
    config.getField("allowed_ads_management").asStringField().setValue(oldAnalytics.getAllowedAdsManagement());
    config.getField("allowed_ads_management").copyWithName(newAnalytics.isAllowedAdsManagementChanged());
    // amp_settings has seven leaves: the strings iframe_src, cdn_host, proxy_host and
    // viewer_log_tag, the booleans enabled and debug, and the integer timeout.
    StrictObjectField amp_settings = config.getField("amp_settings").asStrictObjectField();
    AppConfigSource.FeatureFlags.AmpSettingsConfig oldAmp_settings = oldAnalytics.getAmpSettings();
    AppConfigSource.FeatureFlags.AmpSettingsConfig newAmp_settings = newAnalytics.getAmpSettings();
    amp_settings.copyWithName(newAnalytics.isAmpSettingsChanged());
    amp_settings.getField("enabled").asBooleanField().setValue(oldAmp_settings.getEnabled());
    amp_settings.getField("enabled").copyWithName(newAmp_settings.isEnabledChanged());
    amp_settings.getField("iframe_src").asStringField().setValue(oldAmp_settings.getIframeSrc());
    amp_settings.getField("iframe_src").copyWithName(newAmp_settings.isIframeSrcChanged());
    amp_settings.getField("cdn_host").asStringField().setValue(oldAmp_settings.getCdnHost());
    amp_settings.getField("cdn_host").copyWithName(newAmp_settings.isCdnHostChanged());
    amp_settings.getField("proxy_host").asStringField().setValue(oldAmp_settings.getProxyHost());
    amp_settings.getField("proxy_host").copyWithName(newAmp_settings.isProxyHostChanged());
    amp_settings.getField("debug").asBooleanField().setValue(oldAmp_settings.getDebug());
    amp_settings.getField("debug").copyWithName(newAmp_settings.isDebugChanged());
    // timeout is the group's only integer. If the old amp_settings returns 5000 and the new one
    // reports it changed, the field holds 5000 and receives true.
    amp_settings.getField("timeout").asIntegerField().setValue(oldAmp_settings.getTimeout());
    amp_settings.getField("timeout").copyWithName(newAmp_settings.isTimeoutChanged());
    amp_settings.getField("viewer_log_tag").asStringField().setValue(oldAmp_settings.getViewerLogTag());
    amp_settings.getField("viewer_log_tag").copyWithName(newAmp_settings.isViewerLogTagChanged());
    // These four booleans sit directly under config between amp_settings and oauth_button, each
    // paired value-then-flag.
    config.getField("webview_mixed_sources_enabled").asBooleanField().setValue(oldAnalytics.getWebviewMixedSourcesEnabled());
    config.getField("webview_mixed_sources_enabled").copyWithName(newAnalytics.isWebviewMixedSourcesEnabledChanged());
    config.getField("money_transfer_enabled").asBooleanField().setValue(oldAnalytics.getMoneyTransferEnabled());
    config.getField("money_transfer_enabled").copyWithName(newAnalytics.isMoneyTransferEnabledChanged());
    config.getField("radars_enabled").asBooleanField().setValue(oldAnalytics.getRadarsEnabled());
    config.getField("radars_enabled").copyWithName(newAnalytics.isRadarsEnabledChanged());
    config.getField("shopfully_enabled").asBooleanField().setValue(oldAnalytics.getShopfullyEnabled());
    config.getField("shopfully_enabled").copyWithName(newAnalytics.isShopfullyEnabledChanged());
    // oauth_button holds two booleans, show_email and show_user_info_multiple_accounts, flagged
    // from newOauth_button.
    StrictObjectField oauth_button = config.getField("oauth_button").asStrictObjectField();
    AppConfigSource.FeatureFlags.OauthButtonConfig oldOauth_button = oldAnalytics.getOauthButton();
    AppConfigSource.FeatureFlags.OauthButtonConfig newOauth_button = newAnalytics.getOauthButton();
    oauth_button.copyWithName(newAnalytics.isOauthButtonChanged());
    oauth_button.getField("show_email").asBooleanField().setValue(oldOauth_button.getShowEmail());
    oauth_button.getField("show_email").copyWithName(newOauth_button.isShowEmailChanged());
    oauth_button.getField("show_user_info_multiple_accounts").asBooleanField().setValue(oldOauth_button.getShowUserInfoMultipleAccounts());
    oauth_button.getField("show_user_info_multiple_accounts").copyWithName(newOauth_button.isShowUserInfoMultipleAccountsChanged());
    // metathreads and its children use the types MetaSource and MetaThreadSource instead of names
    // ending in Config, but they are walked with the same fetch-pair-flag steps.
    StrictObjectField metathreads = config.getField("metathreads").asStrictObjectField();
    AppConfigSource.FeatureFlags.MetaSource oldMetathreads = oldAnalytics.getMetathreads();
    AppConfigSource.FeatureFlags.MetaSource newMetathreads = newAnalytics.getMetathreads();
    metathreads.copyWithName(newAnalytics.isMetathreadsChanged());
    metathreads.getField("show_subject").asBooleanField().setValue(oldMetathreads.getShowSubject());
    metathreads.getField("show_subject").copyWithName(newMetathreads.isShowSubjectChanged());
    // status holds four string leaves: force_enabled, force_disabled, use_ui_flag and
    // default_policy. They are stored through asStringField, not as booleans.
    StrictObjectField status = metathreads.getField("status").asStrictObjectField();
    AppConfigSource.FeatureFlags.MetaSource.MetaThreadSource oldStatus = oldMetathreads.getStatus();
    AppConfigSource.FeatureFlags.MetaSource.MetaThreadSource newStatus = newMetathreads.getStatus();
    status.copyWithName(newMetathreads.isStatusChanged());
    status.getField("force_enabled").asStringField().setValue(oldStatus.getForceEnabled());
    status.getField("force_enabled").copyWithName(newStatus.isForceEnabledChanged());
    status.getField("force_disabled").asStringField().setValue(oldStatus.getForceDisabled());
    status.getField("force_disabled").copyWithName(newStatus.isForceDisabledChanged());
    status.getField("use_ui_flag").asStringField().setValue(oldStatus.getUseUiFlag());
    status.getField("use_ui_flag").copyWithName(newStatus.isUseUiFlagChanged());
    status.getField("default_policy").asStringField().setValue(oldStatus.getDefaultPolicy());
    status.getField("default_policy").copyWithName(newStatus.isDefaultPolicyChanged());
    metathreads.getField("colors").asFreeObjectField().copyWithName(newMetathreads.isColorsChanged());

    // color entries are not copied individually
    for(Map.Entry<String, AppConfigSource.FeatureFlags.MetaSource.ColorPairSource> entry: oldMetathreads.getColors().entrySet()) {
      ;
    }

    // After the colors step, writing returns to metathreads' remaining three boolean leaves, read
    // from oldMetathreads.
    metathreads.getField("show_new_counter").asBooleanField().setValue(oldMetathreads.getShowNewCounter());
    metathreads.getField("show_new_counter").copyWithName(newMetathreads.isShowNewCounterChanged());
    metathreads.getField("bold_domains_enabled").asBooleanField().setValue(oldMetathreads.getBoldDomainsEnabled());
    metathreads.getField("bold_domains_enabled").copyWithName(newMetathreads.isBoldDomainsEnabledChanged());
    metathreads.getField("undo_enabled").asBooleanField().setValue(oldMetathreads.getUndoEnabled());
    metathreads.getField("undo_enabled").copyWithName(newMetathreads.isUndoEnabledChanged());
    // Three mass-operation groups follow with the same shape. Each has an enabled boolean, an
    // actions subtree whose has_unread_mail and no_unread_mail children each hold a main string,
    // and a colors subtree of four strings. Each group uses its own nested types.
    StrictObjectField mass_operations = config.getField("mass_operations").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsConfig oldMass_operations = oldAnalytics.getMassOperations();
    AppConfigSource.FeatureFlags.MassOperationsConfig newMass_operations = newAnalytics.getMassOperations();
    mass_operations.copyWithName(newAnalytics.isMassOperationsChanged());
    mass_operations.getField("enabled").asBooleanField().setValue(oldMass_operations.getEnabled());
    mass_operations.getField("enabled").copyWithName(newMass_operations.isEnabledChanged());
    // actions takes its flag from newMass_operations. Its two children take their flags from
    // newActions, the actions object of the new source.
    StrictObjectField actions = mass_operations.getField("actions").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig oldActions = oldMass_operations.getActions();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig newActions = newMass_operations.getActions();
    actions.copyWithName(newMass_operations.isActionsChanged());
    // has_unread_mail and no_unread_mail each have one string leaf named main. Their flags come
    // from newActions, one level up.
    StrictObjectField has_unread_mail = actions.getField("has_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig oldHas_unread_mail = oldActions.getHasUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsUnreadMailConfig newHas_unread_mail = newActions.getHasUnreadMail();
    has_unread_mail.copyWithName(newActions.isHasUnreadMailChanged());
    has_unread_mail.getField("main").asStringField().setValue(oldHas_unread_mail.getMain());
    has_unread_mail.getField("main").copyWithName(newHas_unread_mail.isMainChanged());
    StrictObjectField no_unread_mail = actions.getField("no_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig oldNo_unread_mail = oldActions.getNoUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig newNo_unread_mail = newActions.getNoUnreadMail();
    no_unread_mail.copyWithName(newActions.isNoUnreadMailChanged());
    no_unread_mail.getField("main").asStringField().setValue(oldNo_unread_mail.getMain());
    no_unread_mail.getField("main").copyWithName(newNo_unread_mail.isMainChanged());
    // This colors is a StrictObjectField with four named string leaves. It is unrelated to the
    // free-form colors container under metathreads, because each is looked up on a different
    // parent.
    StrictObjectField colors = mass_operations.getField("colors").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig oldColors = oldMass_operations.getColors();
    AppConfigSource.FeatureFlags.MassOperationsConfig.MassOperationsColorsConfig newColors = newMass_operations.getColors();
    colors.copyWithName(newMass_operations.isColorsChanged());
    colors.getField("plate_text_inactive").asStringField().setValue(oldColors.getPlateTextInactive());
    colors.getField("plate_text_inactive").copyWithName(newColors.isPlateTextInactiveChanged());
    colors.getField("plate_text_active").asStringField().setValue(oldColors.getPlateTextActive());
    colors.getField("plate_text_active").copyWithName(newColors.isPlateTextActiveChanged());
    colors.getField("plate_bg").asStringField().setValue(oldColors.getPlateBg());
    colors.getField("plate_bg").copyWithName(newColors.isPlateBgChanged());
    colors.getField("plate_icon").asStringField().setValue(oldColors.getPlateIcon());
    colors.getField("plate_icon").copyWithName(newColors.isPlateIconChanged());
    // mass_operations_any_folder repeats the mass_operations shape. Its locals carry the suffix 1
    // to keep the Java names apart, while the tree keys are still actions, colors, has_unread_mail
    // and no_unread_mail.
    StrictObjectField mass_operations_any_folder = config.getField("mass_operations_any_folder").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig oldMass_operations_any_folder = oldAnalytics.getMassOperationsAnyFolder();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig newMass_operations_any_folder = newAnalytics.getMassOperationsAnyFolder();
    mass_operations_any_folder.copyWithName(newAnalytics.isMassOperationsAnyFolderChanged());
    mass_operations_any_folder.getField("enabled").asBooleanField().setValue(oldMass_operations_any_folder.getEnabled());
    mass_operations_any_folder.getField("enabled").copyWithName(newMass_operations_any_folder.isEnabledChanged());
    // actions1 is the actions child of mass_operations_any_folder. Writing through actions here
    // instead would put these values into mass_operations' subtree.
    StrictObjectField actions1 = mass_operations_any_folder.getField("actions").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig oldActions1 = oldMass_operations_any_folder.getActions();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig newActions1 = newMass_operations_any_folder.getActions();
    actions1.copyWithName(newMass_operations_any_folder.isActionsChanged());
    StrictObjectField has_unread_mail1 = actions1.getField("has_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig oldHas_unread_mail1 = oldActions1.getHasUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig newHas_unread_mail1 = newActions1.getHasUnreadMail();
    has_unread_mail1.copyWithName(newActions1.isHasUnreadMailChanged());
    has_unread_mail1.getField("main").asStringField().setValue(oldHas_unread_mail1.getMain());
    has_unread_mail1.getField("main").copyWithName(newHas_unread_mail1.isMainChanged());
    StrictObjectField no_unread_mail1 = actions1.getField("no_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig oldNo_unread_mail1 = oldActions1.getNoUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig newNo_unread_mail1 = newActions1.getNoUnreadMail();
    no_unread_mail1.copyWithName(newActions1.isNoUnreadMailChanged());
    no_unread_mail1.getField("main").asStringField().setValue(oldNo_unread_mail1.getMain());
    no_unread_mail1.getField("main").copyWithName(newNo_unread_mail1.isMainChanged());
    // colors1 belongs to mass_operations_any_folder and holds the same four string keys as the
    // first colors group, read from oldColors1.
    StrictObjectField colors1 = mass_operations_any_folder.getField("colors").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig oldColors1 = oldMass_operations_any_folder.getColors();
    AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig newColors1 = newMass_operations_any_folder.getColors();
    colors1.copyWithName(newMass_operations_any_folder.isColorsChanged());
    colors1.getField("plate_text_inactive").asStringField().setValue(oldColors1.getPlateTextInactive());
    colors1.getField("plate_text_inactive").copyWithName(newColors1.isPlateTextInactiveChanged());
    colors1.getField("plate_text_active").asStringField().setValue(oldColors1.getPlateTextActive());
    colors1.getField("plate_text_active").copyWithName(newColors1.isPlateTextActiveChanged());
    colors1.getField("plate_bg").asStringField().setValue(oldColors1.getPlateBg());
    colors1.getField("plate_bg").copyWithName(newColors1.isPlateBgChanged());
    colors1.getField("plate_icon").asStringField().setValue(oldColors1.getPlateIcon());
    colors1.getField("plate_icon").copyWithName(newColors1.isPlateIconChanged());
    // mass_operations_search is the third copy of the shape. Its locals carry the suffix 2, and
    // its flag is newAnalytics.isMassOperationsSearchChanged().
    StrictObjectField mass_operations_search = config.getField("mass_operations_search").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig oldMass_operations_search = oldAnalytics.getMassOperationsSearch();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig newMass_operations_search = newAnalytics.getMassOperationsSearch();
    mass_operations_search.copyWithName(newAnalytics.isMassOperationsSearchChanged());
    mass_operations_search.getField("enabled").asBooleanField().setValue(oldMass_operations_search.getEnabled());
    mass_operations_search.getField("enabled").copyWithName(newMass_operations_search.isEnabledChanged());
    // actions2 is mass_operations_search's actions child, and its children's flags come from
    // newActions2.
    StrictObjectField actions2 = mass_operations_search.getField("actions").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig oldActions2 = oldMass_operations_search.getActions();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig newActions2 = newMass_operations_search.getActions();
    actions2.copyWithName(newMass_operations_search.isActionsChanged());
    StrictObjectField has_unread_mail2 = actions2.getField("has_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig oldHas_unread_mail2 = oldActions2.getHasUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig newHas_unread_mail2 = newActions2.getHasUnreadMail();
    has_unread_mail2.copyWithName(newActions2.isHasUnreadMailChanged());
    has_unread_mail2.getField("main").asStringField().setValue(oldHas_unread_mail2.getMain());
    has_unread_mail2.getField("main").copyWithName(newHas_unread_mail2.isMainChanged());
    StrictObjectField no_unread_mail2 = actions2.getField("no_unread_mail").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig oldNo_unread_mail2 = oldActions2.getNoUnreadMail();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig newNo_unread_mail2 = newActions2.getNoUnreadMail();
    no_unread_mail2.copyWithName(newActions2.isNoUnreadMailChanged());
    no_unread_mail2.getField("main").asStringField().setValue(oldNo_unread_mail2.getMain());
    no_unread_mail2.getField("main").copyWithName(newNo_unread_mail2.isMainChanged());
    // colors2 holds the search group's four string colour keys, read from oldColors2 and flagged
    // from newColors2.
    StrictObjectField colors2 = mass_operations_search.getField("colors").asStrictObjectField();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig oldColors2 = oldMass_operations_search.getColors();
    AppConfigSource.FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig newColors2 = newMass_operations_search.getColors();
    colors2.copyWithName(newMass_operations_search.isColorsChanged());
    colors2.getField("plate_text_inactive").asStringField().setValue(oldColors2.getPlateTextInactive());
    colors2.getField("plate_text_inactive").copyWithName(newColors2.isPlateTextInactiveChanged());
    colors2.getField("plate_text_active").asStringField().setValue(oldColors2.getPlateTextActive());
    colors2.getField("plate_text_active").copyWithName(newColors2.isPlateTextActiveChanged());
    colors2.getField("plate_bg").asStringField().setValue(oldColors2.getPlateBg());
    colors2.getField("plate_bg").copyWithName(newColors2.isPlateBgChanged());
    colors2.getField("plate_icon").asStringField().setValue(oldColors2.getPlateIcon());
    colors2.getField("plate_icon").copyWithName(newColors2.isPlateIconChanged());
    // These three remove_after_spam booleans are independent top-level keys. Nothing here links
    // their values to one another.
    config.getField("remove_after_spam_enabled").asBooleanField().setValue(oldAnalytics.getRemoveAfterSpamEnabled());
    config.getField("remove_after_spam_enabled").copyWithName(newAnalytics.isRemoveAfterSpamEnabledChanged());
    config.getField("remove_after_spam_granted_by_default").asBooleanField().setValue(oldAnalytics.getRemoveAfterSpamGrantedByDefault());
    config.getField("remove_after_spam_granted_by_default").copyWithName(newAnalytics.isRemoveAfterSpamGrantedByDefaultChanged());
    config.getField("remove_after_spam_newsletters_only").asBooleanField().setValue(oldAnalytics.getRemoveAfterSpamNewslettersOnly());
    config.getField("remove_after_spam_newsletters_only").copyWithName(newAnalytics.isRemoveAfterSpamNewslettersOnlyChanged());
    // edit_mode_tutorial mixes one boolean, four integer launch counts, a string type and two
    // subtrees, edit_mode_tutorial_slide and edit_mode_tutorial_list.
    StrictObjectField edit_mode_tutorial = config.getField("edit_mode_tutorial").asStrictObjectField();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig oldEdit_mode_tutorial = oldAnalytics.getEditModeTutorial();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig newEdit_mode_tutorial = newAnalytics.getEditModeTutorial();
    edit_mode_tutorial.copyWithName(newAnalytics.isEditModeTutorialChanged());
    edit_mode_tutorial.getField("enabled").asBooleanField().setValue(oldEdit_mode_tutorial.getEnabled());
    edit_mode_tutorial.getField("enabled").copyWithName(newEdit_mode_tutorial.isEnabledChanged());
    // If oldEdit_mode_tutorial.getMinLaunchesBeforeFirstShowing() gives 3 and the new object
    // reports it changed, the field holds 3 and receives true. The four count leaves are written
    // separately, with no check between first and second showing.
    edit_mode_tutorial.getField("min_launches_before_first_showing").asIntegerField().setValue(oldEdit_mode_tutorial.getMinLaunchesBeforeFirstShowing());
    edit_mode_tutorial.getField("min_launches_before_first_showing").copyWithName(newEdit_mode_tutorial.isMinLaunchesBeforeFirstShowingChanged());
    edit_mode_tutorial.getField("min_launches_before_second_showing").asIntegerField().setValue(oldEdit_mode_tutorial.getMinLaunchesBeforeSecondShowing());
    edit_mode_tutorial.getField("min_launches_before_second_showing").copyWithName(newEdit_mode_tutorial.isMinLaunchesBeforeSecondShowingChanged());
    edit_mode_tutorial.getField("min_launches_without_user_interaction_before_first_showing").asIntegerField().setValue(oldEdit_mode_tutorial.getMinLaunchesWithoutUserInteractionBeforeFirstShowing());
    edit_mode_tutorial.getField("min_launches_without_user_interaction_before_first_showing").copyWithName(newEdit_mode_tutorial.isMinLaunchesWithoutUserInteractionBeforeFirstShowingChanged());
    edit_mode_tutorial.getField("min_launches_without_user_interaction_before_second_showing").asIntegerField().setValue(oldEdit_mode_tutorial.getMinLaunchesWithoutUserInteractionBeforeSecondShowing());
    edit_mode_tutorial.getField("min_launches_without_user_interaction_before_second_showing").copyWithName(newEdit_mode_tutorial.isMinLaunchesWithoutUserInteractionBeforeSecondShowingChanged());
    edit_mode_tutorial.getField("edit_mode_tutorial_type").asStringField().setValue(oldEdit_mode_tutorial.getEditModeTutorialType());
    edit_mode_tutorial.getField("edit_mode_tutorial_type").copyWithName(newEdit_mode_tutorial.isEditModeTutorialTypeChanged());
    // edit_mode_tutorial_slide holds three booleans. Its own flag is read from
    // newEdit_mode_tutorial and its leaves' flags from newEdit_mode_tutorial_slide.
    StrictObjectField edit_mode_tutorial_slide = edit_mode_tutorial.getField("edit_mode_tutorial_slide").asStrictObjectField();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig oldEdit_mode_tutorial_slide = oldEdit_mode_tutorial.getEditModeTutorialSlide();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig.EditModeTutorialSlideConfig newEdit_mode_tutorial_slide = newEdit_mode_tutorial.getEditModeTutorialSlide();
    edit_mode_tutorial_slide.copyWithName(newEdit_mode_tutorial.isEditModeTutorialSlideChanged());
    edit_mode_tutorial_slide.getField("add_pulsar_on_edit_mode_tutorial_slide").asBooleanField().setValue(oldEdit_mode_tutorial_slide.getAddPulsarOnEditModeTutorialSlide());
    edit_mode_tutorial_slide.getField("add_pulsar_on_edit_mode_tutorial_slide").copyWithName(newEdit_mode_tutorial_slide.isAddPulsarOnEditModeTutorialSlideChanged());
    edit_mode_tutorial_slide.getField("add_close_on_edit_mode_tutorial_slide").asBooleanField().setValue(oldEdit_mode_tutorial_slide.getAddCloseOnEditModeTutorialSlide());
    edit_mode_tutorial_slide.getField("add_close_on_edit_mode_tutorial_slide").copyWithName(newEdit_mode_tutorial_slide.isAddCloseOnEditModeTutorialSlideChanged());
    edit_mode_tutorial_slide.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").asBooleanField().setValue(oldEdit_mode_tutorial_slide.getCloseOnClickEverywhereInEditModeTutorialSlide());
    edit_mode_tutorial_slide.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").copyWithName(newEdit_mode_tutorial_slide.isCloseOnClickEverywhereInEditModeTutorialSlideChanged());
    // edit_mode_tutorial_list holds a single string leaf, animation_type.
    StrictObjectField edit_mode_tutorial_list = edit_mode_tutorial.getField("edit_mode_tutorial_list").asStrictObjectField();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig oldEdit_mode_tutorial_list = oldEdit_mode_tutorial.getEditModeTutorialList();
    AppConfigSource.FeatureFlags.EditModeTutorialConfig.EditModeTutorialListConfig newEdit_mode_tutorial_list = newEdit_mode_tutorial.getEditModeTutorialList();
    edit_mode_tutorial_list.copyWithName(newEdit_mode_tutorial.isEditModeTutorialListChanged());
    edit_mode_tutorial_list.getField("animation_type").asStringField().setValue(oldEdit_mode_tutorial_list.getAnimationType());
    edit_mode_tutorial_list.getField("animation_type").copyWithName(newEdit_mode_tutorial_list.isAnimationTypeChanged());
    // These four direct config children are two strings (imap_redirect and
    // thread_view_actions_mode) and two booleans.
    config.getField("imap_redirect").asStringField().setValue(oldAnalytics.getImapRedirect());
    config.getField("imap_redirect").copyWithName(newAnalytics.isImapRedirectChanged());
    config.getField("show_calendar_thumbnail_html").asBooleanField().setValue(oldAnalytics.getShowCalendarThumbnailHtml());
    config.getField("show_calendar_thumbnail_html").copyWithName(newAnalytics.isShowCalendarThumbnailHtmlChanged());
    config.getField("request_phone_permissions").asBooleanField().setValue(oldAnalytics.getRequestPhonePermissions());
    config.getField("request_phone_permissions").copyWithName(newAnalytics.isRequestPhonePermissionsChanged());
    config.getField("thread_view_actions_mode").asStringField().setValue(oldAnalytics.getThreadViewActionsMode());
    config.getField("thread_view_actions_mode").copyWithName(newAnalytics.isThreadViewActionsModeChanged());
    // highlights mixes kinds: highlight_settings_item and feature_name are strings, and the other
    // three leaves are booleans, despite their similar names.
    StrictObjectField highlights = config.getField("highlights").asStrictObjectField();
    AppConfigSource.FeatureFlags.HighlightsConfig oldHighlights = oldAnalytics.getHighlights();
    AppConfigSource.FeatureFlags.HighlightsConfig newHighlights = newAnalytics.getHighlights();
    highlights.copyWithName(newAnalytics.isHighlightsChanged());
    highlights.getField("feature_name").asStringField().setValue(oldHighlights.getFeatureName());
    highlights.getField("feature_name").copyWithName(newHighlights.isFeatureNameChanged());
    highlights.getField("highlight_settings_button").asBooleanField().setValue(oldHighlights.getHighlightSettingsButton());
    highlights.getField("highlight_settings_button").copyWithName(newHighlights.isHighlightSettingsButtonChanged());
    highlights.getField("highlight_toolbar_counter").asBooleanField().setValue(oldHighlights.getHighlightToolbarCounter());
    highlights.getField("highlight_toolbar_counter").copyWithName(newHighlights.isHighlightToolbarCounterChanged());
    highlights.getField("highlight_settings_item").asStringField().setValue(oldHighlights.getHighlightSettingsItem());
    highlights.getField("highlight_settings_item").copyWithName(newHighlights.isHighlightSettingsItemChanged());
    highlights.getField("go_straight_to_highlighted_item").asBooleanField().setValue(oldHighlights.getGoStraightToHighlightedItem());
    highlights.getField("go_straight_to_highlighted_item").copyWithName(newHighlights.isGoStraightToHighlightedItemChanged());
    // bar_actions has one child subtree, messages_in_thread. That subtree receives only its flag,
    // from newBar_actions, and no leaf is written under it.
    StrictObjectField bar_actions = config.getField("bar_actions").asStrictObjectField();
    AppConfigSource.FeatureFlags.BarActionsConfig oldBar_actions = oldAnalytics.getBarActions();
    AppConfigSource.FeatureFlags.BarActionsConfig newBar_actions = newAnalytics.getBarActions();
    bar_actions.copyWithName(newAnalytics.isBarActionsChanged());
    StrictObjectField messages_in_thread = bar_actions.getField("messages_in_thread").asStrictObjectField();
    oldBar_actions.getMessagesInThread();
    newBar_actions.getMessagesInThread();
    messages_in_thread.copyWithName(newBar_actions.isMessagesInThreadChanged());
    // quick_actions_tutorial is typed QuickActionsDto. It holds the boolean enabled, the integer
    // start_counter and the string tutorial_design_name.
    StrictObjectField quick_actions_tutorial = config.getField("quick_actions_tutorial").asStrictObjectField();
    AppConfigSource.FeatureFlags.QuickActionsDto oldQuick_actions_tutorial = oldAnalytics.getQuickActionsTutorial();
    AppConfigSource.FeatureFlags.QuickActionsDto newQuick_actions_tutorial = newAnalytics.getQuickActionsTutorial();
    quick_actions_tutorial.copyWithName(newAnalytics.isQuickActionsTutorialChanged());
    quick_actions_tutorial.getField("enabled").asBooleanField().setValue(oldQuick_actions_tutorial.getEnabled());
    quick_actions_tutorial.getField("enabled").copyWithName(newQuick_actions_tutorial.isEnabledChanged());
    quick_actions_tutorial.getField("start_counter").asIntegerField().setValue(oldQuick_actions_tutorial.getStartCounter());
    quick_actions_tutorial.getField("start_counter").copyWithName(newQuick_actions_tutorial.isStartCounterChanged());
    quick_actions_tutorial.getField("tutorial_design_name").asStringField().setValue(oldQuick_actions_tutorial.getTutorialDesignName());
    quick_actions_tutorial.getField("tutorial_design_name").copyWithName(newQuick_actions_tutorial.isTutorialDesignNameChanged());
    // This run of direct config children mixes booleans with integer sizes and periods.
    config.getField("notification_filter_enabled").asBooleanField().setValue(oldAnalytics.getNotificationFilterEnabled());
    config.getField("notification_filter_enabled").copyWithName(newAnalytics.isNotificationFilterEnabledChanged());
    // The attachment size limits and the shrink period are copied as plain integers, with no
    // conversion applied here.
    config.getField("shrink_attachments_limit_size_mb").asIntegerField().setValue(oldAnalytics.getShrinkAttachmentsLimitSizeMb());
    config.getField("shrink_attachments_limit_size_mb").copyWithName(newAnalytics.isShrinkAttachmentsLimitSizeMbChanged());
    config.getField("prefetch_attachments_limit_size_mb").asIntegerField().setValue(oldAnalytics.getPrefetchAttachmentsLimitSizeMb());
    config.getField("prefetch_attachments_limit_size_mb").copyWithName(newAnalytics.isPrefetchAttachmentsLimitSizeMbChanged());
    config.getField("shrink_soft_mode_period_in_days").asIntegerField().setValue(oldAnalytics.getShrinkSoftModePeriodInDays());
    config.getField("shrink_soft_mode_period_in_days").copyWithName(newAnalytics.isShrinkSoftModePeriodInDaysChanged());
    config.getField("mail_cloud_section_enabled").asBooleanField().setValue(oldAnalytics.getMailCloudSectionEnabled());
    config.getField("mail_cloud_section_enabled").copyWithName(newAnalytics.isMailCloudSectionEnabledChanged());
    config.getField("cloud_space_sync_period_in_seconds").asIntegerField().setValue(oldAnalytics.getCloudSpaceSyncPeriodInSeconds());
    config.getField("cloud_space_sync_period_in_seconds").copyWithName(newAnalytics.isCloudSpaceSyncPeriodInSecondsChanged());
    // notification_filter_promo holds the boolean enabled and two integers, max_impressions and
    // period_in_days.
    StrictObjectField notification_filter_promo = config.getField("notification_filter_promo").asStrictObjectField();
    AppConfigSource.FeatureFlags.NotificationFilterPromoConfig oldNotification_filter_promo = oldAnalytics.getNotificationFilterPromo();
    AppConfigSource.FeatureFlags.NotificationFilterPromoConfig newNotification_filter_promo = newAnalytics.getNotificationFilterPromo();
    notification_filter_promo.copyWithName(newAnalytics.isNotificationFilterPromoChanged());
    notification_filter_promo.getField("enabled").asBooleanField().setValue(oldNotification_filter_promo.getEnabled());
    notification_filter_promo.getField("enabled").copyWithName(newNotification_filter_promo.isEnabledChanged());
    notification_filter_promo.getField("max_impressions").asIntegerField().setValue(oldNotification_filter_promo.getMaxImpressions());
    notification_filter_promo.getField("max_impressions").copyWithName(newNotification_filter_promo.isMaxImpressionsChanged());
    notification_filter_promo.getField("period_in_days").asIntegerField().setValue(oldNotification_filter_promo.getPeriodInDays());
    notification_filter_promo.getField("period_in_days").copyWithName(newNotification_filter_promo.isPeriodInDaysChanged());
    // libverify_pushes_pass_enabled is a direct boolean child of config, separate from
    // libverify_enabled written earlier.
    config.getField("libverify_pushes_pass_enabled").asBooleanField().setValue(oldAnalytics.getLibverifyPushesPassEnabled());
    config.getField("libverify_pushes_pass_enabled").copyWithName(newAnalytics.isLibverifyPushesPassEnabledChanged());
    // important_letter_reminder holds the boolean enabled and six integer leaves.
    StrictObjectField important_letter_reminder = config.getField("important_letter_reminder").asStrictObjectField();
    AppConfigSource.FeatureFlags.ImportantLetterReminderConfig oldImportant_letter_reminder = oldAnalytics.getImportantLetterReminder();
    AppConfigSource.FeatureFlags.ImportantLetterReminderConfig newImportant_letter_reminder = newAnalytics.getImportantLetterReminder();
    important_letter_reminder.copyWithName(newAnalytics.isImportantLetterReminderChanged());
    important_letter_reminder.getField("enabled").asBooleanField().setValue(oldImportant_letter_reminder.getEnabled());
    important_letter_reminder.getField("enabled").copyWithName(newImportant_letter_reminder.isEnabledChanged());
    // morning, afternoon and evening are written one after another with no range or ordering check
    // among them. An old value of 9 for morning is stored as 9.
    important_letter_reminder.getField("morning").asIntegerField().setValue(oldImportant_letter_reminder.getMorning());
    important_letter_reminder.getField("morning").copyWithName(newImportant_letter_reminder.isMorningChanged());
    important_letter_reminder.getField("afternoon").asIntegerField().setValue(oldImportant_letter_reminder.getAfternoon());
    important_letter_reminder.getField("afternoon").copyWithName(newImportant_letter_reminder.isAfternoonChanged());
    important_letter_reminder.getField("evening").asIntegerField().setValue(oldImportant_letter_reminder.getEvening());
    important_letter_reminder.getField("evening").copyWithName(newImportant_letter_reminder.isEveningChanged());
    important_letter_reminder.getField("diff_in_minutes").asIntegerField().setValue(oldImportant_letter_reminder.getDiffInMinutes());
    important_letter_reminder.getField("diff_in_minutes").copyWithName(newImportant_letter_reminder.isDiffInMinutesChanged());
    important_letter_reminder.getField("min_time_in_minutes").asIntegerField().setValue(oldImportant_letter_reminder.getMinTimeInMinutes());
    important_letter_reminder.getField("min_time_in_minutes").copyWithName(newImportant_letter_reminder.isMinTimeInMinutesChanged());
    important_letter_reminder.getField("default_custom_offset").asIntegerField().setValue(oldImportant_letter_reminder.getDefaultCustomOffset());
    important_letter_reminder.getField("default_custom_offset").copyWithName(newImportant_letter_reminder.isDefaultCustomOffsetChanged());
    // menu_item_promo holds two string leaves, item_id and level, flagged from newMenu_item_promo.
    StrictObjectField menu_item_promo = config.getField("menu_item_promo").asStrictObjectField();
    AppConfigSource.FeatureFlags.MenuItemPromoConfig oldMenu_item_promo = oldAnalytics.getMenuItemPromo();
    AppConfigSource.FeatureFlags.MenuItemPromoConfig newMenu_item_promo = newAnalytics.getMenuItemPromo();
    menu_item_promo.copyWithName(newAnalytics.isMenuItemPromoChanged());
    menu_item_promo.getField("item_id").asStringField().setValue(oldMenu_item_promo.getItemId());
    menu_item_promo.getField("item_id").copyWithName(newMenu_item_promo.isItemIdChanged());
    menu_item_promo.getField("level").asStringField().setValue(oldMenu_item_promo.getLevel());
    menu_item_promo.getField("level").copyWithName(newMenu_item_promo.isLevelChanged());
    // bonus_offline holds four booleans, the integer sync_period_in_days, and two string URLs,
    // terms_of_agreement_url and feedback_url.
    StrictObjectField bonus_offline = config.getField("bonus_offline").asStrictObjectField();
    AppConfigSource.FeatureFlags.BonusOfflineConfig oldBonus_offline = oldAnalytics.getBonusOffline();
    AppConfigSource.FeatureFlags.BonusOfflineConfig newBonus_offline = newAnalytics.getBonusOffline();
    bonus_offline.copyWithName(newAnalytics.isBonusOfflineChanged());
    bonus_offline.getField("enabled").asBooleanField().setValue(oldBonus_offline.getEnabled());
    bonus_offline.getField("enabled").copyWithName(newBonus_offline.isEnabledChanged());
    bonus_offline.getField("promo_in_toolbar_enabled").asBooleanField().setValue(oldBonus_offline.getPromoInToolbarEnabled());
    bonus_offline.getField("promo_in_toolbar_enabled").copyWithName(newBonus_offline.isPromoInToolbarEnabledChanged());
    bonus_offline.getField("promo_button_new_enabled").asBooleanField().setValue(oldBonus_offline.getPromoButtonNewEnabled());
    bonus_offline.getField("promo_button_new_enabled").copyWithName(newBonus_offline.isPromoButtonNewEnabledChanged());
    bonus_offline.getField("promo_star_in_sidebar_enabled").asBooleanField().setValue(oldBonus_offline.getPromoStarInSidebarEnabled());
    bonus_offline.getField("promo_star_in_sidebar_enabled").copyWithName(newBonus_offline.isPromoStarInSidebarEnabledChanged());
    bonus_offline.getField("sync_period_in_days").asIntegerField().setValue(oldBonus_offline.getSyncPeriodInDays());
    bonus_offline.getField("sync_period_in_days").copyWithName(newBonus_offline.isSyncPeriodInDaysChanged());
    bonus_offline.getField("terms_of_agreement_url").asStringField().setValue(oldBonus_offline.getTermsOfAgreementUrl());
    bonus_offline.getField("terms_of_agreement_url").copyWithName(newBonus_offline.isTermsOfAgreementUrlChanged());
    bonus_offline.getField("feedback_url").asStringField().setValue(oldBonus_offline.getFeedbackUrl());
    bonus_offline.getField("feedback_url").copyWithName(newBonus_offline.isFeedbackUrlChanged());
    // app_update holds a single boolean, enabled, with its group flag from
    // newAnalytics.isAppUpdateChanged().
    StrictObjectField app_update = config.getField("app_update").asStrictObjectField();
    AppConfigSource.FeatureFlags.AppUpdateConfig oldApp_update = oldAnalytics.getAppUpdate();
    AppConfigSource.FeatureFlags.AppUpdateConfig newApp_update = newAnalytics.getAppUpdate();
    app_update.copyWithName(newAnalytics.isAppUpdateChanged());
    app_update.getField("enabled").asBooleanField().setValue(oldApp_update.getEnabled());
    app_update.getField("enabled").copyWithName(newApp_update.isEnabledChanged());
    // welcome_login_screen is the last group written: two booleans and the string icon_type.
    StrictObjectField welcome_login_screen = config.getField("welcome_login_screen").asStrictObjectField();
    AppConfigSource.FeatureFlags.WelcomeLoginScreenConfig oldWelcome_login_screen = oldAnalytics.getWelcomeLoginScreen();
    AppConfigSource.FeatureFlags.WelcomeLoginScreenConfig newWelcome_login_screen = newAnalytics.getWelcomeLoginScreen();
    welcome_login_screen.copyWithName(newAnalytics.isWelcomeLoginScreenChanged());
    welcome_login_screen.getField("enabled").asBooleanField().setValue(oldWelcome_login_screen.getEnabled());
    welcome_login_screen.getField("enabled").copyWithName(newWelcome_login_screen.isEnabledChanged());
    welcome_login_screen.getField("enabled_with_check_was_login").asBooleanField().setValue(oldWelcome_login_screen.getEnabledWithCheckWasLogin());
    welcome_login_screen.getField("enabled_with_check_was_login").copyWithName(newWelcome_login_screen.isEnabledWithCheckWasLoginChanged());
    // This is the final pair. The method then returns void, so callers read the outcome only from
    // the tree reached through the root they passed in.
    welcome_login_screen.getField("icon_type").asStringField().setValue(oldWelcome_login_screen.getIconType());
    welcome_login_screen.getField("icon_type").copyWithName(newWelcome_login_screen.isIconTypeChanged());
  }
}
