/*
 * Builds and returns a nested description of a settings document as a tree of Field values, made
 * only through the static factory methods of ru.pelraro.flexsettings.model.Field. The class holds
 * no state, and its one static method returns the tree from a single nested expression. Because
 * Java evaluates arguments before the call, every child is built before the factory call for its
 * parent. The tree uses string, boolean, integer, long, empty, strict object and free object
 * fields. Every array-like entry is an empty field whose name string carries the suffix " |
 * ArrayType ".
 */
package ru.pelraro.mailapp;

/**
 * The class has no fields and no constructor of its own. Callers use it only through its static
 * method, so it needs no instance.
 */
public class MailFlexSettings {

    /**
     * Each call evaluates the whole expression again and has no side effects in this code. Whether
     * two calls return equal or shared objects depends on the Field factories. Callers that walk
     * the result need a Field tree rooted at "base", which has five children: "segment",
     * "segments", "config_v", "cond_s" and "config".
     */
    public static ru.pelraro.flexsettings.model.Field buildFlexSettings() {
        // Siblings are passed in source order as varargs-style arguments, so moving a line changes
        // only the order the factory receives. Name strings are used exactly as written, suffix
        // included, so a rename must keep the " | ArrayType " text on empty fields. Each of the
        // three free object fields ("segments", "trusted_urls" and "metathreads.colors") gets
        // exactly one child built with an empty name. The three mass_operations objects repeat the
        // same actions and colors shape, but each copy is built on its own, so an edit must be
        // applied to all three. The key "code_auth_enabled" appears under both auth_flow and
        // auth_flow.two_step_auth.
        return ru.pelraro.flexsettings.model.Field.newStrictObjectField("base",
                ru.pelraro.flexsettings.model.Field.newStringField("segment"),
                ru.pelraro.flexsettings.model.Field.newFreeObjectField("segments",
                        ru.pelraro.flexsettings.model.Field.newStringField("")
                ),
                ru.pelraro.flexsettings.model.Field.newStringField("config_v"),
                ru.pelraro.flexsettings.model.Field.newStringField("cond_s"),
                ru.pelraro.flexsettings.model.Field.newStrictObjectField("config",
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("webview_event",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("logging_enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("analytics_regex"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("amp_fallback_log_tags | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("message_from_shortcut_config",
                                ru.pelraro.flexsettings.model.Field.newStringField("subject"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("use_default_icon"),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("snackbar_config",
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("need_ask_before_insert_text_from_clipboard"),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("need_show_snackbar"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("text_for_snackbar")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("login_suggested_domains | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("prebid",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("banner_config_id"),
                                ru.pelraro.flexsettings.model.Field.newStringField("interstitial_config_id")
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("ok_http_network_service_enabled"),
                        ru.pelraro.flexsettings.model.Field.newLongField("ok_http_ping_interval"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("request_duration_analytics_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("crashlytics_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("batch_prefetch_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("enable_system_useragent_update"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("move_push_processing_enabled"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("clicker",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("link_url"),
                                ru.pelraro.flexsettings.model.Field.newStringField("api_url")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("restore_auth_flow",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("minimum_delay"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("time_points | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("force_service_chooser"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("max_show_limit")
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("beta_channel_enabled"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("pay_from_letter_plates | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStringField("gibdd_plate_skin"),
                        ru.pelraro.flexsettings.model.Field.newStringField("jsonname"),
                        ru.pelraro.flexsettings.model.Field.newFreeObjectField("trusted_urls",
                                ru.pelraro.flexsettings.model.Field.newStringField("")
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("trusted_urls_loading_view_enabled"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("push_category_map | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("push_types | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("notification_smart_replies",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("mark_read_enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("action_on_select"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("retries_amount_limit"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("retry_delay"),
                                ru.pelraro.flexsettings.model.Field.newLongField("send_delay")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("auth_flow",
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("two_step_auth",
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("skip_domain_chooser"),
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("universal_auth_variants",
                                                ru.pelraro.flexsettings.model.Field.newStringField("auth_design"),
                                                ru.pelraro.flexsettings.model.Field.newBooleanField("is_keyboard_open"),
                                                ru.pelraro.flexsettings.model.Field.newBooleanField("is_locked_while_empty"),
                                                ru.pelraro.flexsettings.model.Field.newBooleanField("is_hyperlink")
                                        ),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("enter_btn_position"),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("immediate_code_auth_enabled"),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("code_auth_enabled"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("immediate_code_auth_url")
                                ),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("email_services_locale_independent_enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("code_auth_enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("code_auth_url"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("oauth_enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("new_logins_suppress_oauth"),
                                ru.pelraro.flexsettings.model.Field.newStringField("existing_logins_suppress_oauth"),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("smartlock",
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("enable")
                                ),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("account_manager",
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("enable"),
                                        ru.pelraro.flexsettings.model.Field.newEmptyField("domains | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field.newEmptyField("account_types | ArrayType ")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("promo",
                                ru.pelraro.flexsettings.model.Field.newEmptyField("common_rules | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("plates | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("resources",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("overridden"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("drawable | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("strings | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("stickers | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("use_common_mail_list"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("use_reference_table"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("is_using_js_calculated_height"),
                        ru.pelraro.flexsettings.model.Field.newStringField("restore_access_url"),
                        ru.pelraro.flexsettings.model.Field.newStringField("cleanmaster_url"),
                        ru.pelraro.flexsettings.model.Field.newStringField("eula_url"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("allow_registrations_without_phone"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("light_mode"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("disable_service_worker"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("unsubscribe_enabled"),
                        ru.pelraro.flexsettings.model.Field.newStringField("security_settings_url"),
                        ru.pelraro.flexsettings.model.Field.newStringField("security_settings_domains"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("show_remove_dialog_in_mail_view"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("counter_badge_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("sanitize_html_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("check_facebook_installed"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("data_attributes_extraction_enabled"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("links_replacement_rules | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("mail_app_deep_links | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("add_contact_footer_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("read_push_button_show"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("push_action_icon_allowed"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("tornado_api_requests | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("libverify_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("recaptcha_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("msg_body_ad_block_enabled"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("connection_sampling_period_seconds"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("search_transaction_categories | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("enabled_sounds | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("logs_in_crash_report_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("user_data_refresh_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("submit_form_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("safety_verification_enabled"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("change_category",
                                ru.pelraro.flexsettings.model.Field.newEmptyField("allow_change_existing_category_in | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("allow_assign_category_in | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("allow_filter_creation"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("transaction_categories_order | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("schedule",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("schedule_send"),
                                ru.pelraro.flexsettings.model.Field.newStringField("default_tab"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("delay")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("app_sync",
                                ru.pelraro.flexsettings.model.Field.newIntegerField("meta_thread_option"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("mail_check"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("helpers"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("filters")
                        ),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("enabled_assertions | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("notifications_settings_backport | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("shrink_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("real_select_all_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("real_select_all_enabled_in_trash"),
                        ru.pelraro.flexsettings.model.Field.newStringField("min_supported_sbrowser_version"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("cloud_upload_enabled"),
                        ru.pelraro.flexsettings.model.Field.newStringField("dkim_warning"),
                        ru.pelraro.flexsettings.model.Field.newStringField("default_dkim_more_url"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("smart_reply_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("backend_quote_enabled"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("server_quotation_trashold"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("drawer_scroll_angle"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("firebase_performance_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("auth_type_preference_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("sanitize_cookie_redirect_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("personal_data_processing_denial_visible"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("app_wall_sections | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("license_agreement",
                                ru.pelraro.flexsettings.model.Field.newStringField("agreement_date"),
                                ru.pelraro.flexsettings.model.Field.newStringField("privacy_policy_url"),
                                ru.pelraro.flexsettings.model.Field.newStringField("terms_of_use_url"),
                                ru.pelraro.flexsettings.model.Field.newStringField("changes_high_level_summary_url")
                        ),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("out_date_period"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("glide_cache_size_kb"),
                        ru.pelraro.flexsettings.model.Field.newLongField("sending_outdate_period_s"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("default_poor_bandwidth"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("default_moderate_bandwidth"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("default_good_bandwidth"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("local_push_polling_period"),
                        ru.pelraro.flexsettings.model.Field.newStringField("allowed_ads_management"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("ads_subscriptions | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("amp_settings",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newStringField("iframe_src"),
                                ru.pelraro.flexsettings.model.Field.newStringField("cdn_host"),
                                ru.pelraro.flexsettings.model.Field.newStringField("proxy_host"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("debug"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("timeout"),
                                ru.pelraro.flexsettings.model.Field.newStringField("viewer_log_tag")
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("webview_mixed_sources_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("money_transfer_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("radars_enabled"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("ad_domains | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("shopfully_enabled"),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("domains_for_virgilio_api | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("domains_for_libero_api | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("distributor_anchores | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("oauth_button",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("show_email"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("show_user_info_multiple_accounts")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("metathreads",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("show_subject"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("folders | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("status",
                                        ru.pelraro.flexsettings.model.Field.newStringField("force_enabled"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("force_disabled"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("use_ui_flag"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("default_policy")
                                ),
                                ru.pelraro.flexsettings.model.Field.newFreeObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("",
                                                ru.pelraro.flexsettings.model.Field.newStringField("fg"),
                                                ru.pelraro.flexsettings.model.Field.newStringField("bg")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("show_new_counter"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("bold_domains_enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("undo_enabled")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("mass_operations",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("folders | ArrayType "),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("mass_operations_any_folder",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("mass_operations_search",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("actions",
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("has_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        ),
                                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("no_unread_mail",
                                                ru.pelraro.flexsettings.model.Field.newStringField("main"),
                                                ru.pelraro.flexsettings.model.Field.newEmptyField("overflow | ArrayType ")
                                        )
                                ),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("colors",
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_inactive"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_text_active"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_bg"),
                                        ru.pelraro.flexsettings.model.Field.newStringField("plate_icon")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("remove_after_spam_enabled"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("remove_after_spam_granted_by_default"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("remove_after_spam_newsletters_only"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("edit_mode_tutorial",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("min_launches_before_first_showing"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("min_launches_before_second_showing"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("min_launches_without_user_interaction_before_first_showing"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("min_launches_without_user_interaction_before_second_showing"),
                                ru.pelraro.flexsettings.model.Field.newStringField("edit_mode_tutorial_type"),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("edit_mode_tutorial_slide",
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("add_pulsar_on_edit_mode_tutorial_slide"),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("add_close_on_edit_mode_tutorial_slide"),
                                        ru.pelraro.flexsettings.model.Field.newBooleanField("close_on_click_everywhere_in_edit_mode_tutorial_slide")
                                ),
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("edit_mode_tutorial_list",
                                        ru.pelraro.flexsettings.model.Field.newStringField("animation_type")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newStringField("imap_redirect"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("show_calendar_thumbnail_html"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("request_phone_permissions"),
                        ru.pelraro.flexsettings.model.Field.newStringField("thread_view_actions_mode"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("highlights",
                                ru.pelraro.flexsettings.model.Field.newStringField("feature_name"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("highlight_settings_button"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("highlight_toolbar_counter"),
                                ru.pelraro.flexsettings.model.Field.newStringField("highlight_settings_item"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("go_straight_to_highlighted_item")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("bar_actions",
                                ru.pelraro.flexsettings.model.Field.newStrictObjectField("messages_in_thread",
                                        ru.pelraro.flexsettings.model.Field.newEmptyField("alwaysShown | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field.newEmptyField("ifRoom | ArrayType "),
                                        ru.pelraro.flexsettings.model.Field.newEmptyField("alwaysHidden | ArrayType ")
                                )
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("quick_actions_tutorial",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("start_counter"),
                                ru.pelraro.flexsettings.model.Field.newStringField("tutorial_design_name")
                        ),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("send_http_request_filters | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("notification_filter_enabled"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("shrink_attachments_limit_size_mb"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("prefetch_attachments_limit_size_mb"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("shrink_soft_mode_period_in_days"),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("mail_cloud_section_enabled"),
                        ru.pelraro.flexsettings.model.Field.newIntegerField("cloud_space_sync_period_in_seconds"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("notification_filter_promo",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("max_impressions"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("period_in_days")
                        ),
                        ru.pelraro.flexsettings.model.Field.newBooleanField("libverify_pushes_pass_enabled"),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("important_letter_reminder",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("morning"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("afternoon"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("evening"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("diff_in_minutes"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("min_time_in_minutes"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("default_custom_offset")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("menu_item_promo",
                                ru.pelraro.flexsettings.model.Field.newStringField("item_id"),
                                ru.pelraro.flexsettings.model.Field.newStringField("level")
                        ),
                        ru.pelraro.flexsettings.model.Field.newEmptyField("installed_packages | ArrayType "),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("bonus_offline",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("promo_in_toolbar_enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("promo_button_new_enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("promo_star_in_sidebar_enabled"),
                                ru.pelraro.flexsettings.model.Field.newIntegerField("sync_period_in_days"),
                                ru.pelraro.flexsettings.model.Field.newStringField("terms_of_agreement_url"),
                                ru.pelraro.flexsettings.model.Field.newStringField("feedback_url")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("app_update",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newEmptyField("rules | ArrayType ")
                        ),
                        ru.pelraro.flexsettings.model.Field.newStrictObjectField("welcome_login_screen",
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled"),
                                ru.pelraro.flexsettings.model.Field.newBooleanField("enabled_with_check_was_login"),
                                ru.pelraro.flexsettings.model.Field.newStringField("icon_type")
                        )
                )
        );
    }
}
