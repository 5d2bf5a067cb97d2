/*
 * Base for classes that keep one MailboxContext fixed at construction and read it through
 * getProfile.
 */
package ru.pelraro.logic.content;

public abstract class ProfileHolder {

    private final MailboxContext profile;

    public ProfileHolder(MailboxContext profile) {
        this.profile = profile;
    }

    protected MailboxContext getProfile() {
        return profile;
    }
}
