/*
 * Contract for loading a mailbox profile through an access callback holder, either by default or
 * for a given identifier token; both methods may throw AccessibilityException.
 */
package ru.pelraro.logic.analytics.access;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;

public interface ProfileLoader<ID> {
    void loadProfile(AccessCallBackHolder callBackHolder, MailboxProfile profile) throws AccessibilityException;

    void loadProfileFor(AccessCallBackHolder callBackHolder, MailboxProfile profile, ID token) throws AccessibilityException;
}
