/*
 * Callbacks for save, cancel and close actions.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface MailboxActionCallbacks {

    void onSave();

    void onCancel();

    void onClose();
}
