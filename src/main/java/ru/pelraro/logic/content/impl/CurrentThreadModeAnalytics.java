/*
 * Formats whether thread mode is on for the main profile of the CommonDataManager instance as
 * "true" or "false", ignoring its argument.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class CurrentThreadModeAnalytics implements Formatter<String> {
    private final Context context;
    private boolean profileMissing;

    public CurrentThreadModeAnalytics(Context context) {
        this.context = context;
    }

    @Override
    public String format(String ignored) {
        CommonDataManager commonDataManager = CommonDataManager.getInstance(context);
        MailboxProfile profile = commonDataManager.getMainProfile().getProfile();
        profileMissing = profile == null;
        // With no main profile the result is "false", and isProfileMissing reports true until the
        // next format call.
        boolean threadMode = profileMissing ? false : ThreadPreferenceActivity.isThreadEnabled(context, profile);
        return String.valueOf(threadMode);
    }

    /**
     * Reflects only the most recent format call; false before the first one.
     */
    public boolean isProfileMissing() {
        return profileMissing;
    }
}
