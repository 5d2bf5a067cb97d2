/*
 * Subclasses load their preference XML and then call the setup methods. These add intents only to
 * items that have none from the XML, so XML intents win. While resumed, the activity listens to
 * changes of its preference file, with an empty handler for subclasses to override. The static
 * readers all use the default SharedPreferences: booleans are read directly, while delays are kept
 * as strings and parsed by getLong with a fallback. Several readers only call another reader, so
 * changing that one changes them all.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.util.log.Log;

/**
 * Base of the preference screens. Holds the static readers of the settings that the rest of the
 * app consults (appearance, push, prefetch, signatures, undo and the upgrade flags), and the
 * helpers the screens share: group look-ups, hiding, the screen-rotation item and change
 * notifications while the screen is resumed.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used only to warn about stored numbers that do not parse.
     */
    private static final Log LOG = Log.getLog(BaseSettingsActivity.class);

    /**
     * KEY_PUSH, KEY_PREFETCH_ATTACH and KEY_SCREEN_ROTATION each name both a screen item and the
     * stored value that the static readers use.
     */
    private static final String KEY_AVATAR = "prefs_key_appearance_avatar";
    private static final String KEY_LARGE_AVATARS = "prefs_key_appearance_large_avatars";
    private static final String KEY_SNIPPETS = "prefs_key_appearance_snippets";
    private static final String KEY_BCC_SELF = "blind_copy";
    private static final String KEY_PUSH = "push";
    private static final String KEY_PREFETCH_ATTACH = "prefs_key_prefetch_attach";
    private static final String KEY_SCREEN_ROTATION = "screen_rotation";
    private static final String KEY_ADS = "dont_use_this_password_jgeVjtimgjvjxm";
    private static final String KEY_TOOLBAR_SLIDE = "prefs_key_toolbar_slide_duration";
    /**
     * These delay keys hold strings, not numbers, and getLong parses them.
     */
    private static final String KEY_UNDO_DELAY = "prefs_key_undo_delay";
    private static final String KEY_ACTION_DELAY = "prefs_key_action_delay";
    private static final String KEY_SPLASH_DELAY = "prefs_key_splash_screen_delay";
    private static final String KEY_SHRINK_DELAY = "prefs_key_db_shrink_delay";
    private static final String KEY_AMP_FORCED = "prefs_key_force_amp";
    private static final String KEY_SIGNATURE_PREFIX = "prefs_key_signature_";
    private static final String KEY_COMMON_SIGNATURE = "prefs_key_signature";
    private static final String KEY_NEW_FEATURES_SHOWN = "prefs_key_new_features_shown";
    private static final String KEY_MAIL_LIST_SHOWN = "prefs_key_mail_list_shown";
    private static final String KEY_HINT_SHOWN = "prefs_key_hint_shown";
    private static final String KEY_UPGRADE_STATE = "prefs_key_upgrade_state";
    private static final String KEY_APP_RATED = "prefs_key_app_rated";
    private static final String KEY_SETTING_DISABLED = "prefs_key_setting_plate_disabled";

    /**
     * Fallbacks for getLong when a key is missing or not a number; the toolbar value is in
     * milliseconds.
     */
    private static final int DEFAULT_TOOLBAR_SLIDE_DURATION = 200;
    private static final long DEFAULT_UNDO_DELAY = 3500;
    private static final long DEFAULT_ACTION_DELAY = 0;
    private static final long DEFAULT_SHRINK_DELAY = 1000;

    /**
     * When the attachments of the opened mailbox are fetched in advance; the names are the values
     * of the "prefs_key_prefetch_attach" list.
     */
    public enum PrefetchAttach {
        ALWAYS, WIFI, NEVER
    }

    /**
     * What a push does during the "do not disturb" hours.
     */
    public enum PushDisturbMode {
        SILENT, VIBRATE, OFF
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied on every creation, so a recreated screen keeps the saved rotation choice.
        setRequestedOrientation(getScreenOrientation(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so changes made
        // while the screen is in the background are not delivered to it.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before the base class pauses, pairing with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Empty here; subclasses override it to react to changes while resumed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    protected void initBasePreferences() {
        // With readAgain false, the defaults from the preference XML are written only once and do
        // not overwrite values the user has set.
        PreferenceManager.setDefaultValues(this, R.xml.preference, false);
    }

    protected void initBasePreferenceListeners() {
        Preference push = findPreference(KEY_PUSH);
        // Only an item without an intent from the XML gets the push settings screen, along with
        // the key, title and default value that screen needs.
        if (push != null && push.getIntent() == null) {
            android.content.Intent intent = new android.content.Intent(this, PushSettingsActivity.class);
            intent.putExtra("extra_key", "push");
            intent.putExtra("extra_title", getString(R.string.mapp_set_notif));
            intent.putExtra("extra_default_value", getResources().getBoolean(R.bool.push_preference_default));
            push.setIntent(intent);
        }
    }

    protected void setupGeneralCategory() {
        // Each of these items opens the account chooser with its own action.
        setChooserIntent("general", "folders", ChooseAccountActivity.Action.EDIT_FOLDERS_LIST);
        setChooserIntent("general", "filters", ChooseAccountActivity.Action.FILTERS);
        setChooserIntent("general", "manage_subscriptions", ChooseAccountActivity.Action.MANAGE_SUBSCRIPTIONS);
    }

    protected void setupMailCategory() {
        Preference prefetch = findPreference(KEY_PREFETCH_ATTACH);
        if (prefetch instanceof android.preference.ListPreference) {
            // Shows the label of the chosen entry as the summary; it is set once here and not
            // updated on later changes.
            prefetch.setSummary(((android.preference.ListPreference) prefetch).getEntry());
        }
    }

    /**
     * The appearance items keep their values in the default preferences: nothing to wire.
     */
    protected void setupDecorCategory() {
    }

    protected void setupAccountsCategory() {
        setIntent("accounts", "name_and_avatar", AccountAvatarAndNameActivity.class);
        setIntent("accounts", "auth_type_change", AuthTypePreferenceActivity.class);
        setIntent("accounts", "threads", ThreadPreferenceActivity.class);
        setIntent("accounts", "security", SecuritySettingsActivity.class);
        setChooserIntent("accounts", "security_phone_settings", ChooseAccountActivity.Action.ADD_PHONE);
        setChooserIntent("accounts", "change_phone_number", ChooseAccountActivity.Action.CHANGE_PHONE);
        setChooserIntent("accounts", "delete_account", ChooseAccountActivity.Action.DELETE_ACCOUNT);
    }

    /**
     * The item opens its screen for an account picked first (or the only one).
     */
    private void setChooserIntent(String group, String key, ChooseAccountActivity.Action action) {
        Preference preference = findPreferenceInGroup(group, key);
        // An item that is missing from its group, or already has an intent, is left alone.
        if (preference != null && preference.getIntent() == null) {
            // The action travels as its enum name under a key taken from resources; the filters
            // item, for example, carries FILTERS.
            preference.setIntent(new android.content.Intent(this, ChooseAccountActivity.class)
                    .putExtra(getString(R.string.extra_action), action.name()));
        }
    }

    private void setIntent(String group, String key, Class<? extends Activity> screen) {
        Preference preference = findPreferenceInGroup(group, key);
        if (preference != null && preference.getIntent() == null) {
            preference.setIntent(new android.content.Intent(this, screen));
        }
    }

    protected void setupScreenRotationPreference() {
        Preference rotation = findPreference(KEY_SCREEN_ROTATION);
        if (rotation != null) {
            rotation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Applies the new value at once. On gives the unspecified orientation and off
                    // locks portrait, the same mapping getScreenOrientation uses at creation.
                    setRequestedOrientation((Boolean) newValue ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Returning true lets the preference store the new value.
                    return true;
                }
            });
        }
    }

    @Nullable
    protected Preference findPreferenceInGroup(String groupKey, String key) {
        Preference group = findPreference(groupKey);
        // A key that is missing, or that is not a group, gives null instead of a search of the
        // whole screen.
        if (group instanceof PreferenceGroup) {
            return ((PreferenceGroup) group).findPreference(key);
        }
        return null;
    }

    /**
     * Takes the item out of its group; a group left empty goes as well.
     */
    protected void hidePreference(String groupKey, String key) {
        Preference group = findPreference(groupKey);
        if (group instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) group;
            Preference preference = preferenceGroup.findPreference(key);
            if (preference != null) {
                // A missing item is skipped, but the emptiness check below still runs.
                preferenceGroup.removePreference(preference);
            }
            if (preferenceGroup.getPreferenceCount() == 0) {
                // The emptied group is removed from the root screen.
                getPreferenceScreen().removePreference(preferenceGroup);
            }
        }
    }

    /**
     * This screen has no snackbar host of its own: the message is shown as a toast and its action
     * runs as soon as the toast is tapped away, which a preference list cannot offer; so only the
     * text is shown.
     */
    protected void showSnackbar(SnackbarMessage message) {
        if (!TextUtils.isEmpty(message.getText())) {
            // A display time over 2000 gives a long toast, so 3000 is long and 2000 is short; an
            // empty text shows nothing.
            Toast.makeText(this, message.getText(), message.getDisplayTime() > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Every reader and writer here uses the app's default shared preferences.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static long getLong(Context context, String key, long defaultValue) {
        // Numbers are kept as strings; a value stored under the same key with another type makes
        // getString throw ClassCastException.
        String value = prefs(context).getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // "5000" gives 5000. A missing key gives the default, and "abc" logs a warning and
            // also gives the default.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            LOG.w("Wrong number in " + key + ": " + value);
            return defaultValue;
        }
    }

    public static String getPushSummary(boolean enabled, Context context) {
        return context.getString(enabled ? R.string.pref_push_summary_on : R.string.pref_push_summary_off);
    }

    public static long getShrinkDelay(Context context) {
        return getLong(context, KEY_SHRINK_DELAY, DEFAULT_SHRINK_DELAY);
    }

    public static boolean isAvatarsEnabled(Context context) {
        // The default comes from a boolean resource, so it can differ by configuration.
        return prefs(context).getBoolean(KEY_AVATAR, context.getResources().getBoolean(R.bool.prefs_appearance_avatar_default_value));
    }

    public static boolean isAvatarEnabled(Context context) {
        // The same reading as isAvatarsEnabled, under another name.
        return isAvatarsEnabled(context);
    }

    public static boolean isLargeAvatarsEnabled(Context context) {
        // Large avatars need avatars to be on: with avatars off the result is false, whatever the
        // large-avatars flag holds.
        return isAvatarsEnabled(context) && prefs(context).getBoolean(KEY_LARGE_AVATARS, false);
    }

    public static boolean isSnippetsEnabled(Context context) {
        // Snippets are on unless switched off.
        return prefs(context).getBoolean(KEY_SNIPPETS, true);
    }

    public static boolean isSnippetEnabled(Context context) {
        return isSnippetsEnabled(context);
    }

    public static boolean isBccSelfEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BCC_SELF, false);
    }

    public static boolean isPushEnabled(Context context) {
        // Uses the same key as the push item on the screen, with its default from the same
        // resource the push item's intent uses.
        return prefs(context).getBoolean(KEY_PUSH, context.getResources().getBoolean(R.bool.push_preference_default));
    }

    public static boolean areNotificationsEnabled(Context context) {
        return isPushEnabled(context);
    }

    public static PrefetchAttach getPrefetchAttach(Context context) {
        // The stored value is an enum name. A missing key or a name that does not match an entry,
        // such as one from another list, falls back to WIFI.
        String value = prefs(context).getString(KEY_PREFETCH_ATTACH, PrefetchAttach.WIFI.name());
        try {
            return PrefetchAttach.valueOf(value);
        } catch (IllegalArgumentException e) {
            return PrefetchAttach.WIFI;
        }
    }

    public static boolean isThreadsEnabled(Context context) {
        // Thread mode is read from ThreadPreferenceActivity, not from these preferences; the two
        // methods below are other names for it.
        return ThreadPreferenceActivity.isThreadsEnabled(context);
    }

    public static boolean isThreadModeEnabled(Context context) {
        return isThreadsEnabled(context);
    }

    public static boolean isThreadEnabled(Context context) {
        return isThreadsEnabled(context);
    }

    /**
     * The rule of the "enable threads" plate: the plate stays until the current account reads its
     * mail in threads.
     */
    public static boolean isPrivacyAccepted(Context context) {
        return isThreadsEnabled(context);
    }

    public static boolean isSettingDisabled(Context context) {
        // False until something stores the flag.
        return prefs(context).getBoolean(KEY_SETTING_DISABLED, false);
    }

    /**
     * Ads are shown unless the user switched them off on the settings screen.
     */
    public static boolean isAdsEnabled(Context context) {
        // The stored flag means the ads were switched off, so it is inverted: missing or false
        // gives true.
        return !prefs(context).getBoolean(KEY_ADS, false);
    }

    public static boolean isAdvertisingEnabled(Context context) {
        // This reader and the two below only return isAdsEnabled.
        return isAdsEnabled(context);
    }

    public static boolean isAdvertisingAllowed(Context context) {
        return isAdsEnabled(context);
    }

    public static boolean areBannersAllowed(Context context) {
        return isAdsEnabled(context);
    }

    public static boolean isAmpForced(Context context) {
        return prefs(context).getBoolean(KEY_AMP_FORCED, false);
    }

    /**
     * Milliseconds the toolbar takes to slide away or back when the list scrolls.
     */
    public static int getToolbarSlideSetting(Context context) {
        // With no stored value the slide lasts 200 ms; the parsed long is narrowed to int.
        return (int) getLong(context, KEY_TOOLBAR_SLIDE, DEFAULT_TOOLBAR_SLIDE_DURATION);
    }

    public static long getUndoDelay(Context context) {
        // Falls back to 3500 when the value is unset or not a number.
        return getLong(context, KEY_UNDO_DELAY, DEFAULT_UNDO_DELAY);
    }

    public static long getActionDelay(Context context) {
        return getLong(context, KEY_ACTION_DELAY, DEFAULT_ACTION_DELAY);
    }

    public static long getSplashScreenDelay(Context context) {
        // No splash delay unless one is stored.
        return getLong(context, KEY_SPLASH_DELAY, 0);
    }

    public static int getScreenOrientation(Context context) {
        // Rotation is allowed by default; when it is switched off the screen is locked to
        // portrait.
        return prefs(context).getBoolean(KEY_SCREEN_ROTATION, true) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The signature of one account; null when none was saved for it.
     */
    @Nullable
    public static String getSignature(Context context, String login) {
        // The key is the prefix followed by the login, so the login user is stored under
        // prefs_key_signature_user.
        return prefs(context).getString(KEY_SIGNATURE_PREFIX + login, null);
    }

    public static String getCommonSignature(Context context) {
        // Without a common signature, the app's default signature text is returned.
        return prefs(context).getString(KEY_COMMON_SIGNATURE, getDefaultSubscription(context));
    }

    public static void removeDefaultSignature(Context context, String login) {
        // After the removal, getAccountSubscription falls back to the default signature for that
        // login.
        prefs(context).edit().remove(KEY_SIGNATURE_PREFIX + login).apply();
    }

    /**
     * The signature the app puts under a new letter when the user wrote none.
     */
    public static String getDefaultSubscription(Context context) {
        return context.getString(R.string.default_signature);
    }

    public static String getAccountSubscription(Context context, String login) {
        String signature = getSignature(context, login);
        // A stored empty string is returned as is; only a missing signature falls back to the
        // default.
        return signature != null ? signature : getDefaultSubscription(context);
    }

    public static void setNewFeaturesShown(Context context, boolean shown) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        prefs(context).edit().putBoolean(KEY_NEW_FEATURES_SHOWN, shown).apply();
    }

    public static void setMailListShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_MAIL_LIST_SHOWN, shown).apply();
    }

    public static void setHintShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_HINT_SHOWN, shown).apply();
    }

    public static void resetUpgradeState(Context context) {
        // Removing the key makes readers see it as never set.
        prefs(context).edit().remove(KEY_UPGRADE_STATE).apply();
    }

    public static void onRateApp(Context context) {
        // Only ever sets true; nothing here clears it.
        prefs(context).edit().putBoolean(KEY_APP_RATED, true).apply();
    }
}
