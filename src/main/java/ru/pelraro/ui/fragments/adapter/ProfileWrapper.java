/*
 * Pairs a mailbox profile with a display name, an unread count and an authorization flag as an
 * immutable value. Equality and hashing compare the profile's login, order number, type and
 * transport type plus the three wrapper fields, not profile identity. Two wrappers around
 * different profile objects with the same values are therefore equal, while any change in the
 * unread count or the authorization flag makes them differ.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;

import java.util.Objects;

import ru.pelraro.data.entities.MailboxProfile;

public class ProfileWrapper {
    private final MailboxProfile profile;
    private final String fullName;
    private final long unreadCounter;
    private final boolean authorized;

    public ProfileWrapper(MailboxProfile profile, String fullName, long unreadCounter, boolean isAuthorized) {
        this.profile = profile;
        this.fullName = fullName;
        this.unreadCounter = unreadCounter;
        authorized = isAuthorized;
    }

    public MailboxProfile getProfile() {
        return profile;
    }

    public String getLogin() {
        // Throws NullPointerException when the wrapper was built with a null profile; equals,
        // hashCode and toString do the same.
        return profile.getLogin();
    }

    public long getUnreadCounter() {
        return unreadCounter;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public String toString() {
        // Identifies the wrapper and the profile by identity hash instead of calling the profile's
        // own toString.
        return "ProfileWrapper@" + System.identityHashCode(this) + "{" +
                "mProfile=MailboxProfile@" + System.identityHashCode(profile) +
                ", orderNumber=" + profile.getOrderNumber() +
                ", type=" + profile.getType() +
                ", transportType=" + profile.getTransportType() +
                ", mFullName=" + fullName +
                ", mUnreadCounter=" + unreadCounter +
                ", mIsAuthorized=" + authorized +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ProfileWrapper) {
            ProfileWrapper that = (ProfileWrapper) o;
            MailboxProfile profile = this.profile;
            MailboxProfile thatProfile = that.profile;
            // TextUtils.equals treats two null logins, or two null names, as equal.
            return TextUtils.equals(profile.getLogin(), thatProfile.getLogin()) &&
                    profile.getOrderNumber() == thatProfile.getOrderNumber() &&
                    profile.getType() == thatProfile.getType() &&
                    profile.getTransportType() == thatProfile.getTransportType() &&
                    TextUtils.equals(fullName, that.fullName) &&
                    unreadCounter == that.unreadCounter &&
                    authorized == that.authorized;

        }
        return false;
    }

    @Override
    public int hashCode() {
        MailboxProfile profile = this.profile;
        // Uses the same fields as equals, so equal wrappers get equal hashes; Objects.hash boxes
        // the primitive values.
        return Objects.hash(profile.getLogin(),
                profile.getOrderNumber(),
                profile.getType(),
                profile.getTransportType(),
                fullName, unreadCounter, authorized);
    }
}
