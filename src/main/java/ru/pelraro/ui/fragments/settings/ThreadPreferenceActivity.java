/*
 * Builds one checkbox per account whose key is a fixed prefix plus the login, so the value the box
 * stores is exactly the flag every static reader here looks up. All the isThreadsEnabled overloads
 * and their aliases end in the same login lookup, which gives false for a null login or a flag
 * never stored. Flipping a box first asks CommonDataManager to set the account's threads, then
 * lets the checkbox store the value. The meta threads flag has its own prefix and is only read
 * here; enableMetaThreads asks the server and logs its answer.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;

/**
 * One "group mail in threads" switch per account. Each account keeps its own flag in the default
 * preferences under {@link #getThreadPreferenceKey}, and its meta threads flag under
 * {@link #getPreferenceKey}; the static readers here are what the loaders, the transport and the
 * analytics consult. Turning threads or meta threads on goes to the server (the thread helper's state,
 * the user's meta_threads), whose states the helpers' and the user's syncs bring back at each start.
 */
public class ThreadPreferenceActivity extends BaseAccountPreferenceActivity {
    private static final Log LOG = Log.getLog(ThreadPreferenceActivity.class);

    /**
     * Each prefix is followed directly by the login: for login a@b the threads key is
     * prefs_key_threads_enabled_a@b.
     */
    private static final String THREADS_KEY_PREFIX = "prefs_key_threads_enabled_";
    private static final String META_THREADS_KEY_PREFIX = "prefs_key_meta_threads_enabled_";

    @Override
    protected String getScreenTitle() {
        return getString(R.string.pref_title_threads);
    }

    @Override
    protected void addAccountPreference(PreferenceScreen screen, MailboxProfile profile, int position) {
        CheckBoxPreference preference = new CheckBoxPreference(this);
        // Keyed by login, so the checkbox reads and writes the same flag that isThreadsEnabled
        // reads.
        preference.setKey(getThreadPreferenceKey(profile));
        preference.setTitle(profile.getLogin());
        preference.setSummary(R.string.pref_title_threads);
        // An account never stored shows off, matching the false default of the readers.
        preference.setDefaultValue(false);
        // The listener keeps the plain login, which setThreadsEnabled takes, instead of the
        // prefixed key.
        preference.setOnPreferenceChangeListener(new ThreadsChangeListener(profile.getLogin()));
        screen.addPreference(preference);
    }

    /**
     * The switch sends the account's new threads state as the thread helper's, before the switch stores it.
     */
    private class ThreadsChangeListener implements Preference.OnPreferenceChangeListener {
        private final String login;

        ThreadsChangeListener(String login) {
            this.login = login;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // No callback is given, so the answer is not waited for; returning true lets the box
            // store the new value right away.
            getCommonDataManager().setThreadsEnabled(login, (Boolean) newValue, null);
            return true;
        }
    }

    public static String getThreadPreferenceKey(MailboxProfile profile) {
        return getThreadPreferenceKey(profile.getLogin());
    }

    private static String getThreadPreferenceKey(String login) {
        return THREADS_KEY_PREFIX + login;
    }

    /**
     * The key of the account's meta threads flag.
     */
    public static String getPreferenceKey(String account) {
        return META_THREADS_KEY_PREFIX + account;
    }

    /**
     * The login whose thread flag the given preference key holds, or null for any other key.
     */
    @Nullable
    public static String getRealKey(String key) {
        // For example, prefs_key_threads_enabled_a@b gives a@b; a meta threads key does not start
        // with the threads prefix, so it gives null, and the bare prefix gives an empty login.
        if (key != null && key.startsWith(THREADS_KEY_PREFIX)) {
            return key.substring(THREADS_KEY_PREFIX.length());
        }
        return null;
    }

    public static boolean isThreadsEnabled(Context context, @Nullable String login) {
        // Stops on a null login, so no key is ever built from null.
        return login != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(getThreadPreferenceKey(login), false);
    }

    public static boolean isThreadsEnabled(Context context, @Nullable MailboxProfile profile) {
        return profile != null && isThreadsEnabled(context, profile.getLogin());
    }

    public static boolean isThreadsEnabled(Context context, @Nullable MailboxContext mailboxContext) {
        return mailboxContext != null && isThreadsEnabled(context, mailboxContext.getProfile());
    }

    /**
     * For the current account.
     */
    public static boolean isThreadsEnabled(Context context) {
        // With no current login the result is false.
        return isThreadsEnabled(context, CommonDataManager.getCurrentLogin(context));
    }

    /**
     * Gives the same answer as isThreadsEnabled for the profile, as do the aliases below.
     */
    public static boolean isThreadEnabled(Context context, MailboxProfile profile) {
        return isThreadsEnabled(context, profile);
    }

    public static boolean isThreadModeEnabled(Context context, MailboxProfile profile) {
        return isThreadsEnabled(context, profile);
    }

    public static boolean isThreadModeEnabled(Context context, String login) {
        return isThreadsEnabled(context, login);
    }

    public static boolean isThreadingEnabled(Context context, String account) {
        return isThreadsEnabled(context, account);
    }

    public static boolean getThreadSettingsState(Context context, String login) {
        return isThreadsEnabled(context, login);
    }

    /**
     * Turns threads on for the current account, as the thread helper's state, shown (the threads offer).
     */
    public static void enableThreadMode(Context context) {
        String login = CommonDataManager.getCurrentLogin(context);
        // Without a current account nothing is sent.
        if (login != null) {
            CommonDataManager.getInstance(context).setThreadsEnabledWithFlag(login, true, null);
        }
    }

    public static boolean isMetaThreadsEnabled(Context context, MailboxProfile profile) {
        // Unlike the threads readers, this needs a non-null profile.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getPreferenceKey(profile.getLogin()), false);
    }

    public static boolean isMetaThreadsEnabled(Context context) {
        String login = CommonDataManager.getCurrentLogin(context);
        // A profile is built from the login only to reach the key; with no current login the
        // result is false.
        return login != null && isMetaThreadsEnabled(context, new MailboxProfile(login));
    }

    /**
     * Turns meta threads on for the current account on the server; the account's flag follows once it answers.
     */
    public static void enableMetaThreads(Context context) {
        final String login = CommonDataManager.getCurrentLogin(context);
        if (login != null) {
            CommonDataManager.getInstance(context).setMetaThreadOption(true, login, new MailContentApi.MetaThreadOptionCallback() {
                @Override
                public void onChanged(boolean enabled) {
                    // The answer is only logged; the stored flag is not written here.
                    LOG.d("meta threads of " + login + " turned " + (enabled ? "on" : "off"));
                }

                @Override
                public void onError() {
                    LOG.e("meta threads of " + login + " not changed");
                }
            });
        }
    }
}
