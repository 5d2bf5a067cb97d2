/*
 * Builds a preference screen with one category per account that has the IMAP_DEFAULT feature, each
 * holding a checkbox for saving sent messages over IMAP. The checkbox is stored in default shared
 * preferences under a key made from the login. isSaveSentEnabled reads that same key, defaulting
 * to true, so other code can query the setting without opening this screen. Each change is
 * reported to analytics with the login's domain and the new value, and every change is accepted.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SentMsgImapSettingsActivity extends BaseAccountPreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.save_sent_messages_imap_setting);
    }

    @Override
    protected void addAccountPreference(PreferenceScreen pref, MailboxProfile profile, int accountsCount) {
        CommonDataManager dataManager = CommonDataManager.getInstance(this);
        // Accounts without the feature get no category, so the screen can end up empty.
        if (dataManager.checkFeature(profile.getLogin(), FeatureRule.IMAP_DEFAULT)) {

            PreferenceCategory category = new PreferenceCategory(this);

            // the first category is shown without top spacing
            if (pref.getPreferenceCount() == 0) {
                category.setLayoutResource(R.layout.pref_category_without_top);
            }
            category.setTitle(profile.getLogin());

            pref.addPreference(category);
            CheckBoxPreference checkBox = new CheckBoxPreference(this);
            checkBox.setKey(keyForProfile(profile));
            // The default is the currently stored value, which is true when nothing has been
            // stored yet.
            checkBox.setDefaultValue(isSaveSentEnabled(getApplicationContext(), profile.getLogin()));

            checkBox.setOnPreferenceChangeListener(this);

            checkBox.setTitle(getString(R.string.save_sent_messages_imap_setting));

            category.addPreference(checkBox);
        }
    }

    private static String keyForProfile(MailboxProfile profile) {
        return keyForLogin(profile.getLogin());
    }

    /**
     * For example, login "name@host" gives "imap_save_sent_messages_name@host"; the checkbox and
     * isSaveSentEnabled both depend on this one format.
     */
    public static String keyForLogin(String login) {
        return "imap_save_sent_messages_" + login;
    }

    public static boolean isSaveSentEnabled(Context context, String login) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(keyForLogin(login), true);
    }

    public static class DomainExtractor implements Formatter<Preference> {

        @Override
        public String format(Preference item) {
            String key = item.getKey();
            String[] split = key.split("@");
            // A key with no "@" or with more than one throws, and the exception propagates out of
            // onPreferenceChange.
            if (split.length != 2) {
                throw new IllegalArgumentException("splitResult : " + Arrays.toString(split) + "; key : " + key);
            }
            return split[split.length -1];
        }

        /**
         * Always false, so it never blocks logging in onPreferenceChange.
         */
        public boolean isTrackingDisabled() {
            return false;
        }
    }


    @Analytics
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final Map<String, String> eventParams = new LinkedHashMap<>();
        final DomainExtractor domainExtractor = new DomainExtractor();
        eventParams.put("domain", String.valueOf(domainExtractor.format(preference)));
        final boolean isTrackingDisabled = domainExtractor.isTrackingDisabled();
        eventParams.put("value", String.valueOf(newValue));
        // The event is logged only when this is not an AnalyticsContext and tracking is not
        // disabled. Returning true lets the preference store the new value.
        if (!((Object) this instanceof AnalyticsContext) && !isTrackingDisabled) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_imap_sent_Event", eventParams);
        }
        return true;
    }
}
