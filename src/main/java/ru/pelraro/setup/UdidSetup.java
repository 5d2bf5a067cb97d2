/*
 * Makes sure default preferences hold a device id under "udid_pref".
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.RandomStrings;

class UdidSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        String udid = preferences.getString("udid_pref", "");

        // A missing key reads as "" and counts as empty, so a value is generated once and reused
        // on later launches.
        if (TextUtils.isEmpty(udid)) {
            udid = RandomStrings.generate(32);

            preferences.edit().putString("udid_pref", udid).apply();
        }
    }
}
