/*
 * Marker type for mailbox components; it adds no members to PresenterOwner.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.access.PresenterOwner;

public interface MailboxComponent extends PresenterOwner {
}
