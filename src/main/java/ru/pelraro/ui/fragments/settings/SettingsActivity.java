/*
 * Builds the main settings screen from the preference XML. It then hides, removes, enables or
 * wires single entries according to the remote configuration, per-account feature rules and
 * granted permissions. onCreate runs the setup steps once, while onResume re-applies rule-based
 * enabling, summaries and the contacts switch state. onSharedPreferenceChanged reacts to stored
 * values such as contacts sync, attachment prefetch, image display, the shrink alarm and two debug
 * overrides. A Google API client, connected between onStart and onStop, backs the Smart Lock
 * entries, whose save flow may come back through onActivityResult; the list adapter can also be
 * wrapped to highlight a pending promo item and report row clicks to analytics.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.promo.PromoFeatureRules;
import ru.pelraro.logic.shrink.service.ShrinkJob;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.auth.LoginPatternPredicate;
import ru.pelraro.ui.configuration.SettingsApplier;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.signal_indicator.SignalIndicatorManager;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

/**
 * Also serves as the SettingsAdapter callback: applyHighlight near the end of the class is the
 * override through which the highlighting adapter gets installed.
 */
public class SettingsActivity extends BaseSettingsActivity implements SettingsAdapter.SettingsAdapterCallback {

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. The Smart Lock listeners
     * check isConnected before using it, so a click outside that window only shows a toast.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Promo rules looked up in onCreate. applyHighlight and HighlightClickListener read the
     * pending promo from it and mark it promoted, so it must be set before either of them runs.
     */
    private PromoFeatureRules highlightLocator;

    /**
     * Seconds an avatar or image preview stays fresh when the server sends no max-age: the
     * "avatar_reload_period_override" setting when it is set, else one day.
     */
    public static int getCacheTime(Context context) {
        String value = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ru.pelraro.avatar_reload_period_override", null);
        // Parses the override as whole seconds: "3600" gives 3600, while a missing value or text
        // that fails parsing, such as "1h", falls back to 86400 (24 × 60 × 60).
        try {
            return value != null ? Integer.parseInt(value) : 24 * 60 * 60;
        } catch (NumberFormatException e) {
            return 24 * 60 * 60;
        }
    }

    @SuppressLint("NewApi")
    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned first in onCreate so it is ready whenever applyHighlight is later called
        // through the adapter callback.
        highlightLocator = Locator.from(getApplicationContext()).locate(PromoFeatureRules.class);
		// The XML must be inflated before the setup calls below, because each of them finds its
		// preferences by key in this hierarchy.
		addPreferencesFromResource(R.xml.preference);
        setupPreferences();
        setupGeneralCategory();
        setupMailCategory();
		setupDecorCategory();
		setupAccountsCategory();
        hideUnavailableAccountPrefs();
        checkPersonalDataPolicy();

        setupPhoneSettings();
        checkAuthTypeChange();
        setupSubscriptionLink();
        setupScreenRotation();

        // Only the Credentials API is added here; the connection itself is opened in onStart.
        googleApiClient = new GoogleApiClient.Builder(SettingsActivity.this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        ListView listView = getListView();
        // Replaces the list's adapter with SettingsAdapter, passing this activity as its callback.
        listView.setAdapter(new SettingsAdapter(this));

        // Insertion-ordered map, so the Settings_View parameters are always logged in the order
        // Archive, Settings_Pin, TouchID.
        Map<String, String> events = new LinkedHashMap<>();
        events.put("Archive", String.valueOf(isArchiveEnabled()));
        events.put("Settings_Pin", String.valueOf(isPinEnabled()));

        events.put("TouchID", String.valueOf(isFingerPrintEnabled()));
        // Logs only when the activity itself is not an AnalyticsContext. The same guard sits
        // before every logEvent call in this class.
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_View", events);
        }
	}

    private void checkAuthTypeChange() {
        // Hides the auth-type entry only when it exists in the accounts group and none of the
        // mailbox profiles allows CONTEXT_AUTH_TYPE_CHANGE.
        if (findPreferenceInGroup("accounts", "auth_type_change") != null && !isAllowed(FeatureRule.CONTEXT_AUTH_TYPE_CHANGE)) {
            hidePreference("accounts", "auth_type_change");
        }
    }

    private void checkPersonalDataPolicy() {
        // The policy item stays only when the configuration flag is on and at least one account
        // passes HTTP_SETTINGS. If either check fails, the item is hidden from the decor group.
        boolean isPersonalDataPolicyEnabled = getConfiguration().isPersonalDataProcessingDenialVisible() && isAllowed(FeatureRule.HTTP_SETTINGS);
        if (!isPersonalDataPolicyEnabled) {
            hidePreference("decor", "prefs_key_appearance_personal_data_processing");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    private void updateAddressBookPreference() {
        // Sync can be switched on only when some account allows HTTP_PROTECTED and the contacts
        // permission is either granted or can still be requested. Example: not yet granted but
        // requestable leaves the switch enabled; permanently denied disables it and unticks it.
        boolean isAddressBookAccessible = isAllowed(FeatureRule.HTTP_PROTECTED);
        boolean areContactsGranted = Permission.READ_CONTACTS.isGranted(this) && Permission.READ_CONTACTS.isGranted(this);
        boolean isContactsCanBeSynced = Permission.READ_CONTACTS.cannotBeRequested(this) && Permission.READ_CONTACTS.cannotBeRequested(this);

        boolean canSyncContacts = isAddressBookAccessible && (areContactsGranted || !isContactsCanBeSynced);
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("addressbook_sync");
        preference.setEnabled(canSyncContacts);
        if (!canSyncContacts) {
            preference.setChecked(false);
        } else {
            // While sync is usable, a stored tick survives only if the permission is granted now.
            // A permission revoked in system settings therefore unticks the box on the next
            // resume.
            preference.setChecked(preference.isChecked() && areContactsGranted);
        }
    }

    private void hideUnavailableAccountPrefs() {
	    CommonDataManager cdm = CommonDataManager.from(getApplicationContext());
	    // Without account-settings access, the security, delete-account and change-phone entries
	    // are removed from the accounts group.
	    if(!cdm.hasAccountSettingsAccess(this)) {
            removePreference("accounts", "security");
		    removePreference("accounts", "delete_account");
            removePreference("accounts", "change_phone_number");
        }
	}

    private void setupPhoneSettings() {
        Configuration configuration = getConfiguration();
        List<MailboxProfile> profiles = CommonDataManager.from(getApplicationContext()).getMailboxProfiles();
        // Keeps only the profiles whose login matches the configured account pattern. The phone
        // entry then needs both a non-empty settings URL and at least one matching profile,
        // otherwise it is removed.
        CollectionUtils.filter(profiles, new LoginPatternPredicate(configuration.getAccountRegexp()));
        boolean handlePhoneVerification = !TextUtils.isEmpty(configuration.getSecurityPhoneSettingsUrl()) && !profiles.isEmpty();
        if (handlePhoneVerification) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("accounts");
            if (preferenceCategory != null) {
                Preference preference = preferenceCategory.findPreference("security_phone_settings");
                if (preference != null) {
                    Intent preferenceIntent = preference.getIntent();
                    // The URL and the account pattern ride on the preference's own intent, so the
                    // screen it launches receives both as extras.
                    if (preferenceIntent != null) {
                        preferenceIntent.putExtra(getString(R.string.extra_url), configuration.getSecurityPhoneSettingsUrl());
                        preferenceIntent.putExtra("acc_regexp", configuration.getAccountRegexp());
                    }
                }
            }
        } else {
            removePreference("accounts", "security_phone_settings");
        }
    }

    /**
     * Removes an item by group and key. It does nothing when either the group or the item is
     * absent, so callers may name entries that the XML lacks.
     */
    private void removePreference(@NonNull String preferenceGroupName, @NonNull String preferenceKey) {
        final PreferenceCategory category = (PreferenceCategory) findPreference(preferenceGroupName);
        if (category != null) {
            final Preference preference = category.findPreference(preferenceKey);
            if (preference != null) {
                category.removePreference(preference);
            }
        }
    }

    private void setupSubscriptionLink() {
	    Configuration config = getConfiguration();
        String url = config.getAdsManagementUrl();
        // With no ads-management URL the subscriptions entry is hidden; otherwise the URL is
        // attached to its intent under the extra_url key.
        if (TextUtils.isEmpty(url)) {
            hidePreference("general", "manage_subscriptions");
        } else {
            Preference subscriptionPreference = findPreferenceInGroup("general", "manage_subscriptions");
            if (subscriptionPreference != null) {
                subscriptionPreference.getIntent().putExtra(getString(R.string.extra_url), url);
            }
        }
    }

    private void setupScreenRotation() {
        // The rotation preference is offered only on devices where rotation is not fixed;
        // elsewhere it is hidden from the general group.
        if (!DeviceRotationUtils.isRotationFixed()) {
            setupScreenRotationPreference();
        } else {
            hidePreference("general", "screen_rotation");
        }
    }

	/**
	 * Attaches listeners to single preferences. onCreate calls it right after the XML is loaded
	 * and before the category setup.
	 */
	protected void setupPreferences() {
		initBasePreferences();
		initBasePreferenceListeners();
        setupHelpLinkPreference();
        setupDbShrinkPreference();
        setupSmartLockPreferences();
		setupAvatarPreference();
		setupSnippetsPreference();
        setupAdsPreference();
        setupBlindCopyPreference();
        setupTestPreference();
        setupTestAssertionPreference();
        setupSignalIndicatorPreference();
        setupClearConfigPreference();
	}

    private void setupClearConfigPreference() {
        Preference preference = findPreference("prefs_key_clear_config_overriding");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Applies an empty settings set to drop any overriding configuration. The
                    // result is observed on the main-thread executor so that the toast can be
                    // shown there.
                    SettingsApplier applier = new SettingsApplier(getApplicationContext());
                    applier.applyEmptySettings().observe(Dispatchers.mainThreadExecutor(), new FailOnErrorObserver() {
                        @Override
                        public void onDone(Object result) {
                            // The Boolean result is passed on, but the toast text is the same
                            // whether or not anything changed.
                            onConfigurationCleared((Boolean) result);
                        }

                        public void onConfigurationCleared(Boolean changed) {
                            Toast.makeText(getApplicationContext(), "Overridden configuration removed", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                }
            });
        }
    }

    private void setupSnippetsPreference() {
        // Each toggle change is logged as MessageList_Snippets_State with the new value. Returning
        // true lets the preference store that value.
        Preference snippetsPref = findPreference("prefs_key_appearance_snippets");

        snippetsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("State", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(SettingsActivity.this).logEvent("MessageList_Snippets_State", map);
                }
                return true;
            }
        });
    }

    private void setupBlindCopyPreference() {
        // Each change of the blind copy option is logged as Settings_bcc_Action with the new
        // value, and the change is always accepted.
        Preference blindNopyPref = findPreference("blind_copy");

        blindNopyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("Action", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(SettingsActivity.this).logEvent("Settings_bcc_Action", map);
                }
                return true;
            }
        });
    }

    private void setupTestPreference() {
        // When the entry exists, clicking it throws IllegalStateException out of the click
        // handler.
        Preference forTest = findPreference("tratatata");
        if (forTest == null) {
            return;
        }
        forTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                throw new IllegalStateException();
            }
        });
    }

    private void setupTestAssertionPreference() {
        Preference forTest = findPreference("tratatatatam");
        if (forTest == null) {
            return;
        }
        forTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sends a report through the "test" asserter with a fixed message and a
                // RuntimeException cause. Its details join a constant line with
                // Messages.forApplication for this application.
                AsserterFactory.create(getApplicationContext(), "test").report("Test assertion",
                        new RuntimeException("Cause message"),
                        Messages.joined(Messages.of("Constant description\n"),
                                Messages.forApplication(getApplicationContext())));
                return true;
            }
        });
    }

    private void setupAvatarPreference() {
		// Same pattern as the snippets toggle: each change is logged as MessageList_Avatars_State
		// and accepted.
		Preference avatarPref = findPreference("prefs_key_appearance_avatar");

        avatarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @Analytics
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("State", String.valueOf(newValue));
                if (!((Object) SettingsActivity.this instanceof AnalyticsContext)) {
                    AnalyticsLoggers.getLogger(SettingsActivity.this).logEvent("MessageList_Avatars_State", map);
                }
                return true;
            }
        });
	}

    private void setupAdsPreference() {
        // The listener is attached only when this key exists in the hierarchy. Each change is
        // logged as Settings_Ads_Action.
        final Preference adsPref = findPreference("dont_use_this_password_jgeVjtimgjvjxm");
        if (adsPref != null) {

            adsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                @Analytics
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("State", String.valueOf(newValue));
                    if (!((Object) SettingsActivity.this instanceof AnalyticsContext)) {
                        AnalyticsLoggers.getLogger(SettingsActivity.this).logEvent("Settings_Ads_Action", map);
                    }
                    return true;
                }
            });
        }
    }

    private void setupDbShrinkPreference() {
		Preference dbShrinkPref = findPreference("db_shrink");
		if (dbShrinkPref != null) {
			dbShrinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The click returns at once. The job is scheduled getShrinkDelay milliseconds
					// later through a Handler bound to the click's thread, here the UI thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
                            // The ShrinkJob is built to require the data manager and to run as
                            // urgent.
                            Locator.from(getApplicationContext())
                                    .locate(JobDispatcher.class)
                                    .schedule(new JobParams.JobParamsBuilder(new ShrinkJob()).setDataManagerRequired().setUrgent().build());
						}
					}, getShrinkDelay(getApplicationContext()));
					return true;
				}
			});
		}
	}

    private void setupSignalIndicatorPreference() {
        Preference indicatorPreference = findPreference("is_signal_indicator");
        // The listener is attached only on alpha or debug builds; elsewhere, toggling the item
        // just stores the value.
        if (indicatorPreference != null && SignalIndicatorManager.isAlphaOrDebugBuild()) {
            indicatorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SignalIndicatorManager manager = Locator.from(getApplication())
                            .locate(SignalIndicatorManager.class);
                    // A checkbox preference delivers its new value as a Boolean, which becomes the
                    // manager's active state.
                    boolean isEnabled = ((Boolean) newValue);
                    manager.setActive(isEnabled);
                    return true;
                }
            });
        }
    }

    private void setupSmartLockPreferences() {
        Preference smartLock = findPreference("save_to_smart_lock");

        if(smartLock != null) {
            // Login and password are read once, at setup. The listener therefore keeps whatever
            // the account held when the screen was created.
            String login = getSmartLockLogin();
            smartLock.setOnPreferenceClickListener(new SmartLockClickListener(login, getAccountPassword(login)));
        }

        Preference wrongLoginSmartLock = findPreference("save_wrong_account_to_smart_lock");
        if(wrongLoginSmartLock != null) {
            // The two further entries, when present, save fixed test credentials through the same
            // listener and dialog.
            wrongLoginSmartLock.setOnPreferenceClickListener(new SmartLockClickListener("wrong_account", "123"));
        }

        Preference wrongPassSmartLock = findPreference("save_account_with_wrong_pass");
        if(wrongPassSmartLock != null) {
            wrongPassSmartLock.setOnPreferenceClickListener(new SmartLockClickListener("test_account@demo.example", "123"));
        }
    }

    private String getAccountPassword(String login) {
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        // Looks up the stored password of the account that has this login and the app's account
        // type.
        return accountManager.getPassword(new Account(login, "com.my.mail"));
    }

    private void setupHelpLinkPreference(){
		Preference helpPref = findPreference("help_link");
		if(helpPref != null){
			helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
                    onHelpLinkClick(preference);
					return true;
				}
			});
		}
	}

    @Analytics
    private void onHelpLinkClick(Preference preference) {
        // The help intent starts only when some component resolves it; otherwise a message says
        // that no browser can open the link. Settings_Help_Action is logged in both cases, with an
        // empty map.
        boolean canResolve = PackageSafeUtils.from(getBaseContext()).resolveComponent(preference.getIntent()).withDefault(null).get() != null;
        if (canResolve) {
            startActivity(preference.getIntent());
        } else {
            DefaultAppReporter.from(getApplicationContext()).createBuilder()
                    .message(R.string.no_browser_to_open_link)
                    .show();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_Help_Action", map);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. Summaries and rule-based enabling thus pick up
		// changes made elsewhere, and the contacts switch picks up permissions changed in system
		// settings.
		refreshSummaries();
        enablePreferenceByRule("folders", FeatureRule.HTTP_STANDARD);
        enablePreferenceByRule("my_documents", FeatureRule.CONTEXT_PLAIN);
        enablePreferenceByRule("manage_subscriptions", FeatureRule.CONTEXT_SUBSCRIPTIONS);
        enablePreferenceByRule("filters", FeatureRule.HTTP_SECURE);
        enablePreferenceByRule("name_and_avatar", FeatureRule.HTTP_EXTENDED);
        updateAddressBookPreference();
	}

    @NonNull
    private Configuration getConfiguration() {
        return ConfigurationProvider.getProvider(this).getConfiguration();
    }

    /**
     * Missing keys are skipped. An existing item is enabled exactly when isAllowed returns true.
     */
    private void enablePreferenceByRule(String key, FeatureRule featureRule) {
        boolean enabled = isAllowed(featureRule);
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    // true if at least one of the accounts satisfies the rule
    private boolean isAllowed(FeatureRule featureRule) {
        // ORs the check over every profile without stopping early, and with no profiles the result
        // stays false. Example: two accounts where only the second passes give true.
        boolean result = false;
        CommonDataManager manager = CommonDataManager.from(getApplicationContext());
        List<MailboxProfile> profiles = manager.getMailboxProfiles();
        for (MailboxProfile profile: profiles) {
            result |= manager.checkFeature(profile.getLogin(), featureRule, this);
        }
        return result;
    }

    private void refreshSummaries() {
        updatePushSummary();
        updatePrefetchSummary();
        updateImagesSummary();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Dispatches on the changed key; any key not listed here is ignored.
		if(key.equals("addressbook_sync")) {
            updateContactsPermissions(sharedPreferences);
        } else if(key.equals("prefs_key_prefetch_attach")) {
			updatePrefetchSummary();
		} else if(key.equals("show_images_settings_pref")) {
			updateImagesSummary();
		} else if(key.equals("db_shrink_alarm")) {
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("db_shrink_alarm");
			// Reads the checkbox state to choose whether the application's shrink scheduler is
			// enabled or disabled.
			if(pref.isChecked()) {
				((MailApplication) getApplicationContext()).enableShrinkScheduler();
			} else {
                ((MailApplication) getApplicationContext()).disableShrinkScheduler();
            }
		} else if("ru.pelraro.avatar_reload_period_override".equals(key)) {
            Locator locator = Locator.from(this);
            // getCacheTime reads this same key, so every image loader is refreshed to apply the
            // new period.
            locator.locate(ImageLoaderRepository.class).refreshAll();
		} else if ("ru.pelraro.key_pref_push_poll_time_override".equals(key)) {
            // A new push poll override reschedules the local push.
            CommonDataManager.from(this).scheduleLocalPush();
        }
	}

    private void updateContactsPermissions(SharedPreferences sharedPreferences) {
        // Falls back to the resource default when the key is unset. With sync off, both checks
        // below are skipped and the list stays empty.
        boolean isEnabled = sharedPreferences.getBoolean("addressbook_sync", getResources().getBoolean(R.bool.prefs_addressbook_sync));
        // WRITE_CONTACTS is added before READ_CONTACTS, so a request for both lists them in that
        // order.
        List<Permission> permissions = new ArrayList<Permission>(2);
        if (isEnabled && Permission.WRITE_CONTACTS.shouldBeRequested(this)) {
            permissions.add(Permission.WRITE_CONTACTS);
        }
        if (isEnabled && Permission.READ_CONTACTS.shouldBeRequested(this)) {
            permissions.add(Permission.READ_CONTACTS);
        }
        // An empty list means either sync was turned off or both permissions are already granted
        // or not requestable. Sync is enabled only when it is on and both are granted, otherwise
        // disableContactsSync runs, and no permission request is made.
        if (permissions.isEmpty()) {
            if (isEnabled && Permission.READ_CONTACTS.isGranted(this) && Permission.WRITE_CONTACTS.isGranted(this)) {
                enableContactsSync();
            } else {
                disableContactsSync();
            }
        } else {
            // The user's answer comes back through onRequestPermissionsResult.
            requestPermissionsFor(permissions, RequestCode.GET_CONTACTS_PERMISSION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsFor(List<Permission> permissionList, RequestCode code) {
        String[] permissionNames = Permission.permissionsToNames(this, permissionList);
        // Requests the permissions by name with the request code's numeric id. requestPermissions
        // exists only from API 23, as the TargetApi annotation declares.
        requestPermissions(permissionNames, code.id());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the answer, the switch's enabled state is refreshed first. Sync is then enabled
        // only if both read and write are granted; otherwise the switch is unticked.
        updateAddressBookPreference();
        boolean isReadGranted = Permission.READ_CONTACTS.isGranted(this);
        boolean isWriteGranted = Permission.WRITE_CONTACTS.isGranted(this);
        if (isReadGranted && isWriteGranted) {
            enableContactsSync();
        } else {
            setContactsChecked(false);
        }
    }

    private void setContactsChecked(boolean isChecked) {
	    CheckBoxPreference contactsSwitch = (CheckBoxPreference) findPreference("addressbook_sync");
	    contactsSwitch.setChecked(isChecked);
    }

    private void enableContactsSync() {
	    CommonDataManager dm = CommonDataManager.from(getApplicationContext());
	    // The two sync helpers differ only in the authority string handed to requestSync.
	    dm.requestSync("com.my.mailbox.contacts");
    }

    private void disableContactsSync() {
	    CommonDataManager dm = CommonDataManager.from(getApplicationContext());
	    dm.requestSync("com.android.contacts");
    }

    private void updatePushSummary() {
		Preference pushPref = findPreference("push");
		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Push counts as on when the key has never been stored.
        pushPref.setSummary(getPushSummary(sharedPreferences.getBoolean("push", true), this));
    }

	private void updatePrefetchSummary() {
		ListPreference prefetchPref = (ListPreference) findPreference("prefs_key_prefetch_attach");
		// Shows the label of the selected entry as the summary. The images preference below works
		// the same way.
		prefetchPref.setSummary(prefetchPref.getEntry());
	}

	private void updateImagesSummary() {
		ListPreference prefetchPref = (ListPreference) findPreference("show_images_settings_pref");
		prefetchPref.setSummary(prefetchPref.getEntry());
	}

    /**
     * Confirms and saves one login through Smart Lock. The dialog's positive button saves the
     * login with its password, the negative button the login alone.
     */
    private class SmartLockClickListener implements Preference.OnPreferenceClickListener {

        private final String login;
        private final String password;

        private SmartLockClickListener(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Until the client has connected, a click only shows a toast and nothing is saved.
            if (googleApiClient.isConnected()) {
                new AlertDialogBuilder(SettingsActivity.this)
                        .setTitle("Save to SmartLock")
                        .setMessage("Save account \"" + login + "\" to SmartLock?")
                        .setPositiveButton("With Pass", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveCredentials(login, password);
                            }
                        })
                        .setNegativeButton("Only login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveCredentials(login, null);
                            }
                        })
                        .show();
            } else {
                Toast.makeText(SettingsActivity.this, "GoogleAliClient not connected yet", Toast.LENGTH_SHORT).show();
            }
            // Returns true in both branches, marking the click as handled.
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the raw code to RequestCode. Only PIN validation and Smart Lock saving are acted
        // on.
        switch (RequestCode.from(requestCode)) {
            case VALIDATE_PIN_BEFORE_ENTER_SETTINGS:
                onPinValidationResult(resultCode);
                break;
            case SAVE_SMART_LOCK_ACCOUNT:
                // Reached when saveCredentials started a resolution and the user answered it.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Credentials saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Canceled by user", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void onPinValidationResult(int resultCode) {
        // Protection settings open only after a successful PIN check; any other result leaves the
        // user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            openProtectionSettings();
        }
    }

    private void openProtectionSettings() {
        startActivity(new Intent(this, ProtectionSettingsActivity.class));
    }

    private void saveCredentials(String login, String pass) {
        // A null pass builds a login-only credential, which is what the Only login button asks
        // for.
        Credential credential = new Credential.Builder(login)
                .setPassword(pass)
                .build();
        Auth.CredentialsApi.save(googleApiClient, credential).setResultCallback(new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                Status status = result.getStatus();
                // On success a toast is shown at once. A status with a resolution launches it and
                // reports back through onActivityResult under SAVE_SMART_LOCK_ACCOUNT, while other
                // failures, including a failed launch, show Save failed.
                if (status.isSuccess()) {
                    Toast.makeText(SettingsActivity.this, "Credentials saved", Toast.LENGTH_SHORT).show();
                } else if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(SettingsActivity.this, RequestCode.SAVE_SMART_LOCK_ACCOUNT.id());
                    } catch (IntentSender.SendIntentException e) {
                        Toast.makeText(SettingsActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String getSmartLockLogin() {
        // Returns the login of the profile in the current mailbox context.
        return CommonDataManager.from(getApplicationContext()).getMailboxContext().getProfile().getLogin();
    }

    /**
     * Wraps the list's previous click listener and adds promo handling. highlightPosition is the
     * adapter position marked by applyHighlight, or INVALID_POSITION when nothing was highlighted.
     */
    private class HighlightClickListener implements AdapterView.OnItemClickListener {

        @Nullable
        private final AdapterView.OnItemClickListener wrappedListener;
        @Nullable
        private final PromoFeatureRules.PromoFeature highlightItem;
        private final int highlightPosition;

        HighlightClickListener(@Nullable AdapterView.OnItemClickListener wrappedListener,
                               @Nullable PromoFeatureRules.PromoFeature highlightItem,
                               int highlightPosition) {
            this.wrappedListener = wrappedListener;
            this.highlightItem = highlightItem;
            this.highlightPosition = highlightPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (wrappedListener != null) {
                // The wrapped listener runs first, so normal navigation still happens before the
                // click is tracked.
                wrappedListener.onItemClick(parent, view, position, id);
            }

            // With INVALID_POSITION (-1), no real row matches, so every click is logged as not
            // highlighted.
            final boolean isHighlight = position == highlightPosition;

            String item = getItemKey(position);
            trackItemClick(getApplicationContext(), isHighlight, item);

            if (!isHighlight) {
                return;
            }
            // A click on the highlighted row marks the pending promo as promoted and clears the
            // row's highlight in the adapter.
            highlightLocator.markPromoted(highlightItem);
            // The cast relies on the parent's adapter being the HighlightAdapter installed by
            // applyHighlight.
            clearHighlight((HighlightAdapter) parent.getAdapter());
        }

        private void clearHighlight(HighlightAdapter adapter) {
            adapter.setHighlightPosition(AdapterView.INVALID_POSITION);
            adapter.refresh();
        }


        private String getItemKey(int position) {
            // Looks the row up in the list's current adapter. Rows that are not preferences, and
            // preferences without a key, are logged as unknown.
            Object item = getListView().getAdapter().getItem(position);
            if (item instanceof Preference) {
                Preference preference = (Preference) item;
                if (preference.getKey() != null) {
                    return preference.getKey();
                }
            }
            return "unknown";
        }

        @Analytics
        private void trackItemClick(Context context, boolean highlighted, String item) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("highlighted", String.valueOf(highlighted));
            map.put("item", String.valueOf(item));
            // Logged as ClickSettingsItem_Action, with highlighted first and item second.
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("ClickSettingsItem_Action", map);
            }
        }
    }

    /**
     * Kept from code shrinking. This and the two methods below supply the Archive, Settings_Pin
     * and TouchID values of the Settings_View event in onCreate.
     */
    @Keep
    private boolean isArchiveEnabled() {
        return getConfiguration().isArchiveEnabled();
    }

    @Keep
    private boolean isPinEnabled() {
        return ProtectionSettingsActivity.isPinEnabled(this);
    }

    @Keep
    private boolean isFingerPrintEnabled() {
        return ProtectionSettingsActivity.isFingerprintAllowed(this);
    }

    @Override
    public void applyHighlight() {
        // Wraps the current adapter, finds the promo row in it and marks that row. The previous
        // click listener is kept inside the new HighlightClickListener.
        HighlightAdapter adapter = new HighlightAdapter(this, getListView().getAdapter());
        int position = findHighlightPosition(adapter);
        adapter.setHighlightPosition(position);

        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(
                new HighlightClickListener(getListView().getOnItemClickListener(),
                        highlightLocator.getPendingPromo(),
                        position));

        // Scrolls only when a row was found and the rules want the tip shown. Posting defers the
        // scroll until the list has taken the new adapter.
        if (position != AdapterView.INVALID_POSITION && highlightLocator.shouldShowTip()) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(position);
                }
            });
        }
    }

    private int findHighlightPosition(ListAdapter adapter) {
        PromoFeatureRules.PromoFeature feature = highlightLocator.getPendingPromo();
        if(feature != null) {
            // The promo's feature id names the preference group, and its title names the key
            // inside that group.
            Preference highlightPreference = findPreferenceInGroup(feature.getFeatureId(), feature.getTitle());
            if (highlightPreference != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Compares by identity, so the row must hold this very Preference object.
                    if (adapter.getItem(i) == highlightPreference) {
                        return i;
                    }
                }
            }
        }
        // No pending promo, no matching preference, or no row holding that preference all give
        // INVALID_POSITION.
        return AdapterView.INVALID_POSITION;
    }
}
