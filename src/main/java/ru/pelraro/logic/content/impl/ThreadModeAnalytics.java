package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class ThreadModeAnalytics implements Formatter<MailboxProfile> {
    private final Context context;
    private boolean profileMissing;

    public ThreadModeAnalytics(Context context) {
        this.context = context;
    }

    @Override
    public String format(MailboxProfile profile) {
        // The flag is reset on each call. A missing profile is reported as "false" rather than
        // throwing.
        profileMissing = profile == null;

        return profileMissing ? "false" : String.valueOf(ThreadPreferenceActivity.isThreadEnabled(context, profile));
    }

    public boolean isProfileMissing() {
        return profileMissing;
    }
}
