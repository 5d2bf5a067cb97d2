/*
 * Copies a profile wrapper around a new MailboxProfile built from the old one. The full name,
 * unread counter and authorized flag are carried over as they are.
 */
package ru.pelraro.logic.copy;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

public class MailboxProfileStrategy extends DefaultCopyStrategy<ProfileWrapper> {

    @Override
    public ProfileWrapper copy(ProfileWrapper other) {
        return new ProfileWrapper(new MailboxProfile(other.getProfile()),
                other.getFullName(),
                other.getUnreadCounter(),
                other.isAuthorized());
    }
}
