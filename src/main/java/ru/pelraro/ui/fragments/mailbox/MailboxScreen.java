/*
 * An access provider that also exposes the controller for its events and detachables.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.AccessProvider;

public interface MailboxScreen extends AccessProvider {

    MailboxController getController();

}
