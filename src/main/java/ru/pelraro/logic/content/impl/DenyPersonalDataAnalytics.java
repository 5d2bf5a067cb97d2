/*
 * Formats a profile's deny-personal-data setting as "true" or "false". A null profile gives
 * "false" and sets the flag read by isProfileMissing until the next call.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.MailboxProfile;

public class DenyPersonalDataAnalytics implements Formatter<MailboxProfile> {
    private boolean profileMissing;

    @Override
    public String format(MailboxProfile profile) {
        profileMissing = profile == null;
        return profileMissing ? "false" : String.valueOf(profile.isDenyPersonalDataProcessing());
    }

    public boolean isProfileMissing() {
        return profileMissing;
    }
}
