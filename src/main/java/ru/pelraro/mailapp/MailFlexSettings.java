package ru.pelraro.mailapp;

/**
 * Holds the schema for the flexible settings of the mail app as one static factory. The class has
 * no state, and the only thing it offers is the tree that buildFlexSettings returns. Keeping the
 * whole layout in one nested expression means the shape of the tree matches the shape of the
 * settings document it describes, level for level. For example, "config" contains "auth_flow",
 * which contains "two_step_auth", which contains "universal_auth_variants". Any key added, moved
 * or renamed here changes the schema everything else is checked against. Keep the nesting aligned
 * with the documents the app reads.
 */
public class MailFlexSettings {

    /**
     * Builds a new schema tree on every call; nothing is cached or shared between calls, so
     * callers that need it often should keep the result. The root is a strict object named "base".
     * It holds five top-level keys: "segment", "segments", "config_v", "cond_s" and "config".
     * Almost every feature setting sits under "config". Names only have to be unique among
     * siblings, not across the whole tree. "code_auth_enabled" appears both directly under
     * "auth_flow" and under "auth_flow.two_step_auth", and "enabled" appears under many objects. A
     * lookup therefore has to follow the full path; a bare key name can be ambiguous. Sibling
     * order follows the argument order. Reordering arguments keeps the same set of keys, but it
     * changes any order a consumer may rely on, such as the order of an editor listing.
     */
    public static ru.pelraro.flexsettings.model.Field2 buildFlexSettings() {
        return ru.pelraro.flexsettings.model.Field2.newStrictObjectField("base",
                ru.pelraro.flexsettings.model.Field2.newStringField("segment"),
                ru.pelraro.flexsettings.model.Field2.newFreeObjectField("segments",
                        ru.pelraro.flexsettings.model.Field2.newStringField("")
                ),
                ru.pelraro.flexsettings.model.Field2.newStringField("config_v"),
                ru.pelraro.flexsettings.model.Field2.newStringField("cond_s"),
                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("config",
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("webview_event",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("logging_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("analytics_regex"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("amp_fallback_log_tags | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("message_from_shortcut_config",
                                ru.pelraro.flexsettings.model.Field2.newStringField("subject"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("use_default_icon"),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("snackbar_config",
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("need_ask_before_insert_text_from_clipboard"),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("need_show_snackbar"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("text_for_snackbar")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("login_suggested_domains | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("prebid",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("banner_config_id"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("interstitial_config_id")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("ok_http_network_service_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newLongField("ok_http_ping_interval"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("request_duration_analytics_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("crashlytics_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("batch_prefetch_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("enable_system_useragent_update"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("move_push_processing_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("clicker",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("link_url"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("api_url")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("restore_auth_flow",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("minimum_delay"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("time_points | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("force_service_chooser"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("max_show_limit")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("beta_channel_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("pay_from_letter_plates | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStringField("gibdd_plate_skin"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("jsonname"),
                        ru.pelraro.flexsettings.model.Field2.newFreeObjectField("trusted_urls",
                                ru.pelraro.flexsettings.model.Field2.newStringField("")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("trusted_urls_loading_view_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("push_category_map | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("push_types | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("notification_smart_replies",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("mark_read_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("action_on_select"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("retries_amount_limit"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("retry_delay"),
                                ru.pelraro.flexsettings.model.Field2.newLongField("send_delay")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("auth_flow",
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("two_step_auth",
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("skip_domain_chooser"),
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("universal_auth_variants",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("auth_design"),
                                                ru.pelraro.flexsettings.model.Field2.newBooleanField("is_keyboard_open"),
                                                ru.pelraro.flexsettings.model.Field2.newBooleanField("is_locked_while_empty"),
                                                ru.pelraro.flexsettings.model.Field2.newBooleanField("is_hyperlink")
                                        ),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("enter_btn_position"),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("immediate_code_auth_enabled"),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("code_auth_enabled"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("immediate_code_auth_url")
                                ),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("email_services_locale_independent_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("code_auth_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("code_auth_url"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("oauth_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("new_logins_suppress_oauth"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("existing_logins_suppress_oauth"),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("smartlock",
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("enable")
                                ),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("account_manager",
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("enable"),
                                        ru.pelraro.flexsettings.model.Field2.newEmptyField("domains | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field2.newEmptyField("account_types | ArrayType ")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("promo",
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("common_rules | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("plates | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("resources",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("overridden"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("drawable | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("strings | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("stickers | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("use_common_mail_list"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("use_reference_table"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("is_using_js_calculated_height"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("restore_access_url"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("cleanmaster_url"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("eula_url"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("allow_registrations_without_phone"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("light_mode"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("disable_service_worker"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("unsubscribe_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("security_settings_url"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("security_settings_domains"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("show_remove_dialog_in_mail_view"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("counter_badge_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("sanitize_html_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("check_facebook_installed"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("data_attributes_extraction_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("links_replacement_rules | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("mail_app_deep_links | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("add_contact_footer_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("read_push_button_show"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("push_action_icon_allowed"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("tornado_api_requests | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("libverify_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("recaptcha_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("msg_body_ad_block_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("connection_sampling_period_seconds"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("search_transaction_categories | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("enabled_sounds | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("logs_in_crash_report_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("user_data_refresh_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("submit_form_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("safety_verification_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("change_category",
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("allow_change_existing_category_in | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("allow_assign_category_in | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("allow_filter_creation"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("transaction_categories_order | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("schedule",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("schedule_send"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("default_tab"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("delay")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("app_sync",
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("meta_thread_option"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("mail_check"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("helpers"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("filters")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("enabled_assertions | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("notifications_settings_backport | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("shrink_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("real_select_all_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("real_select_all_enabled_in_trash"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("min_supported_sbrowser_version"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("cloud_upload_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("dkim_warning"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("default_dkim_more_url"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("smart_reply_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("backend_quote_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("server_quotation_trashold"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("drawer_scroll_angle"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("firebase_performance_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("auth_type_preference_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("sanitize_cookie_redirect_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("personal_data_processing_denial_visible"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("app_wall_sections | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("license_agreement",
                                ru.pelraro.flexsettings.model.Field2.newStringField("agreement_date"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("privacy_policy_url"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("terms_of_use_url"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("changes_high_level_summary_url")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("out_date_period"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("glide_cache_size_kb"),
                        ru.pelraro.flexsettings.model.Field2.newLongField("sending_outdate_period_s"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("default_poor_bandwidth"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("default_moderate_bandwidth"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("default_good_bandwidth"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("local_push_polling_period"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("allowed_ads_management"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("ads_subscriptions | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("amp_settings",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("iframe_src"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("cdn_host"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("proxy_host"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("debug"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("timeout"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("viewer_log_tag")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("webview_mixed_sources_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("money_transfer_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("radars_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("ad_domains | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("shopfully_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("domains_for_virgilio_api | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("domains_for_libero_api | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("distributor_anchores | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("oauth_button",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("show_email"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("show_user_info_multiple_accounts")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("metathreads",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("show_subject"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("folders | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("status",
                                        ru.pelraro.flexsettings.model.Field2.newStringField("force_enabled"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("force_disabled"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("use_ui_flag"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("default_policy")
                                ),
                                ru.pelraro.flexsettings.model.Field2.newFreeObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("fg"),
                                                ru.pelraro.flexsettings.model.Field2.newStringField("bg")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("show_new_counter"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("bold_domains_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("undo_enabled")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("mass_operations",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("folders | ArrayType "),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("mass_operations_any_folder",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("mass_operations_search",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field2.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field2.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field2.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("remove_after_spam_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("remove_after_spam_granted_by_default"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("remove_after_spam_newsletters_only"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("edit_mode_tutorial",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("min_launches_before_first_showing"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("min_launches_before_second_showing"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("min_launches_without_user_interaction_before_first_showing"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("min_launches_without_user_interaction_before_second_showing"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("edit_mode_tutorial_type"),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("edit_mode_tutorial_slide",
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("add_pulsar_on_edit_mode_tutorial_slide"),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("add_close_on_edit_mode_tutorial_slide"),
                                        ru.pelraro.flexsettings.model.Field2.newBooleanField("close_on_click_everywhere_in_edit_mode_tutorial_slide")
                                ),
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("edit_mode_tutorial_list",
                                        ru.pelraro.flexsettings.model.Field2.newStringField("animation_type")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStringField("imap_redirect"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("show_calendar_thumbnail_html"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("request_phone_permissions"),
                        ru.pelraro.flexsettings.model.Field2.newStringField("thread_view_actions_mode"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("highlights",
                                ru.pelraro.flexsettings.model.Field2.newStringField("feature_name"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("highlight_settings_button"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("highlight_toolbar_counter"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("highlight_settings_item"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("go_straight_to_highlighted_item")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("bar_actions",
                                ru.pelraro.flexsettings.model.Field2.newStrictObjectField("messages_in_thread",
                                        ru.pelraro.flexsettings.model.Field2.newEmptyField("alwaysShown | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field2.newEmptyField("ifRoom | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field2.newEmptyField("alwaysHidden | ArrayType ")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("quick_actions_tutorial",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("start_counter"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("tutorial_design_name")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("send_http_request_filters | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("notification_filter_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("shrink_attachments_limit_size_mb"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("prefetch_attachments_limit_size_mb"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("shrink_soft_mode_period_in_days"),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("mail_cloud_section_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newIntegerField("cloud_space_sync_period_in_seconds"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("notification_filter_promo",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("max_impressions"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("period_in_days")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newBooleanField("libverify_pushes_pass_enabled"),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("important_letter_reminder",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("morning"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("afternoon"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("evening"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("diff_in_minutes"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("min_time_in_minutes"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("default_custom_offset")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("menu_item_promo",
                                ru.pelraro.flexsettings.model.Field2.newStringField("item_id"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("level")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newEmptyField("installed_packages | ArrayType "),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("bonus_offline",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("promo_in_toolbar_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("promo_button_new_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("promo_star_in_sidebar_enabled"),
                                ru.pelraro.flexsettings.model.Field2.newIntegerField("sync_period_in_days"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("terms_of_agreement_url"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("feedback_url")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("app_update",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newEmptyField("rules | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field2.newStrictObjectField("welcome_login_screen",
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field2.newBooleanField("enabled_with_check_was_login"),
                                ru.pelraro.flexsettings.model.Field2.newStringField("icon_type")
                        )
                )
        );
    }
}
