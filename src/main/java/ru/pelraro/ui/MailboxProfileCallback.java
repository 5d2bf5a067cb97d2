/*
 * A single-method callback; what the switch does is left to the implementer.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Told which account the user switched to.
 */
public interface MailboxProfileCallback {
    void onMailboxProfileSelected(MailboxProfile profile);
}
