/*
 * Settings screen with one checkbox per mailbox account for turning code-based sign-in on or off.
 * The base onCreate runs first: it builds the per-account preferences and calls onAccountsLoaded,
 * which starts AccountAuthTypeCommandGroup. This class then shows a cancelable loading dialog
 * (cancelling finishes the activity) and logs a view event. When the auth types arrive on the main
 * thread, AuthTypeLoadCallback dismisses the dialog and checks or enables each box. Checkboxes
 * start disabled, and only accounts that pass the CODE_AUTH check get a key and a change listener.
 * A toggle is not applied directly: the listener shows a sync summary and asks CommonDataManager
 * to change the auth type. Only the success callback stores the new value and checks the box.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.auth.AccountAuthType;
import ru.pelraro.logic.auth.AccountAuthTypeCommandGroup;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class AuthTypePreferenceActivity extends BaseAccountPreferenceActivity {
    /**
     * Returned from getObserver, so the base class registers this observer in place of its own
     * account observer, which reloads the list.
     */
    private AuthTypeObserver observer = new AuthTypeObserver();
    /**
     * Created in onCreate and dismissed by AuthTypeLoadCallback once the auth types have loaded.
     */
    private LoadingDialog progressDialog;

    @Override
    protected String getScreenTitle() {
        return getString(R.string.auth_type_preference_title);
    }

    @Analytics
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.setMessage(getString(R.string.loading_progress));
        progressDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getAnalytics(this).logEvent("Default_AuthType_Settings_View", params);
        }
    }

    @Override
    protected void addAccountPreference(PreferenceScreen screen, MailboxProfile profile, int position) {
        PreferenceCategory category = new PreferenceCategory(this);
        // The first account's category uses the pref_category_without_top layout; later categories
        // keep the default layout.
        if(position == 0) {
            category.setLayoutResource(R.layout.pref_category_without_top);
        }
        category.setTitle(profile.getLogin());
        screen.addPreference(category);
        category.addPreference(createAuthTypePreference(profile));
    }

    private Preference createAuthTypePreference(MailboxProfile profile) {
        CheckBoxPreference authTypePreference = new CheckBoxPreference(this);
        // Starts disabled. AuthTypeLoadCallback enables it only for accounts reported as SMS or
        // PASSWORD.
        authTypePreference.setEnabled(false);
        // Accounts that fail the check get no key, so later lookups by login do not find their
        // checkbox.
        if(supportsCodeAuth(profile)) {
            authTypePreference.setKey(getPreferenceKey(profile.getLogin()));
            authTypePreference.setOnPreferenceChangeListener(new CodeAuthChangeListener());
        }
        authTypePreference.setTitle(getString(R.string.auth_type_preference_title));
        return authTypePreference;
    }

    private String getPreferenceKey(String login) {
        // The key is the fixed prefix plus the login; for example, login user gives
        // pref_key_code_auth_enabled_user. getLoginFromKey reverses this.
        return "pref_key_code_auth_enabled_" + login;
    }

    private boolean supportsCodeAuth(MailboxProfile profile) {
        // This activity is passed as the context for the feature-rule check.
        return new BaseMailboxContext(profile).check(FeatureRule.CODE_AUTH, new Context[]{this});
    }

    @Override
    protected void onAccountsLoaded(List<MailboxProfile> profiles) {
        Context context = getApplicationContext();
        // Uses the application context for the command group. The result is delivered on the main
        // thread to a callback that holds the activity only weakly.
        new AccountAuthTypeCommandGroup(profiles, context)
                .execute(RequestArbiter.getInstance(context))
                .observe(Dispatchers.mainThreadExecutor(), new AuthTypeLoadCallback(this));
    }

    @Override
    protected ResourceObserver getObserver() {
        return observer;
    }

    private void setCodeAuthEnabled(Context context, boolean enabled, String login) {
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        // The outcome arrives through AuthTypeStatusListener, which drops it if the activity has
        // already been collected.
        dataManager.changeAuthType(login, enabled, new AuthTypeStatusListener(this));
    }

    private void clearSummary(String login) {
        // Null when no preference has this key, for example for an account that failed the
        // CODE_AUTH check.
        Preference preference = findPreference(getPreferenceKey(login));
        if(preference != null) {
            preference.setSummary("");
        }
    }

    private String getLoginFromKey(String key) {
        // Strips the prefix by its length, so the key must have been built by getPreferenceKey;
        // for example, pref_key_code_auth_enabled_user gives user.
        return key.substring("pref_key_code_auth_enabled_".length());
    }

    @Analytics
    private void onCodeAuthChanged(String login, boolean enabled) {
        String key = getPreferenceKey(login);
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        // Stores the value here because CodeAuthChangeListener returned false, so the preference
        // framework neither saved the change nor updated the checkbox.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, enabled).apply();
        preference.setChecked(enabled);
        clearSummary(login);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code_auth_enabled", String.valueOf(enabled));
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getAnalytics(this).logEvent("Default_AuthType_Settings_Action", params);
        }
    }

    @Analytics
    private void onCodeAuthError(String login, boolean enabled) {
        // The checkbox keeps its old state, since the change listener never applied the new value.
        // Only the sync summary is cleared before the network error is shown.
        clearSummary(login);
        DefaultAppReporter.from(this)
                .createBuilder()
                .withMessage(R.string.network_error)
                .show();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code_auth_enabled", String.valueOf(enabled));
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getAnalytics(this).logEvent("Default_AuthType_Settings_Error", params);
        }
    }

    private static class AuthTypeLoadCallback extends FailOnErrorObserver<Object> {

        /**
         * Weak so that a pending load does not keep a finished activity reachable; onDone returns
         * early if the activity is gone.
         */
        WeakReference<AuthTypePreferenceActivity> activityRef;

        public AuthTypeLoadCallback(AuthTypePreferenceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDone(Object result) {
            AuthTypePreferenceActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            activity.progressDialog.dismiss();
            // The result is cast to a map from login to AccountAuthType, and each login is turned
            // back into its preference key for the lookup.
            for(Map.Entry<String, AccountAuthType> entry : ((Map<String, AccountAuthType>)result).entrySet()) {
                CheckBoxPreference preference = (CheckBoxPreference) activity.findPreference(activity.getPreferenceKey(entry.getKey()));
                // SMS means code auth is on, so the box is checked. PASSWORD means it is off.
                // ACCOUNT_UNSUPPORTED leaves the box disabled and does not change its check state.
                // Any other value throws.
                switch(entry.getValue()) {
                    case SMS:
                        preference.setChecked(true);
                        preference.setEnabled(true);
                        break;
                    case PASSWORD:
                        preference.setChecked(false);
                        preference.setEnabled(true);
                        break;
                    case ACCOUNT_UNSUPPORTED:
                        preference.setEnabled(false);
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }
        }
    }

    private static class AuthTypeObserver extends ResourceObserver {

    }

    private class CodeAuthChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(R.string.thread_preference_sync_in_progress);
            setCodeAuthEnabled(AuthTypePreferenceActivity.this, (Boolean)newValue, getLoginFromKey(preference.getKey()));
            // Returning false rejects the change, so the checkbox keeps its old state until
            // onCodeAuthChanged sets it after a successful call.
            return false;
        }

    }

    private static class AuthTypeStatusListener implements MailContentApi.ToggleCallback {
        WeakReference<AuthTypePreferenceActivity> activityRef;

        public AuthTypeStatusListener(AuthTypePreferenceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String login, boolean enabled) {
            AuthTypePreferenceActivity activity = activityRef.get();
            if(activity != null) {
                activity.onCodeAuthChanged(login, enabled);
            }
        }

        @Override
        public void onError(String login, boolean enabled) {
            AuthTypePreferenceActivity activity = activityRef.get();
            if(activity != null) {
                activity.onCodeAuthError(login, enabled);
            }

        }
    }
}
