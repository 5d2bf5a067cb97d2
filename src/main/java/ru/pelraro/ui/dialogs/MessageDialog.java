/*
 * Cancellable progress dialog built from a message string and id through the parent's
 * createArgumentsWithMax.
 */
package ru.pelraro.ui.dialogs;

public class MessageDialog extends CancellableProgressDialog {

    public static CancellableProgressDialog newInstance(String message, int messageId) {
        CancellableProgressDialog dialog = new MessageDialog();
        dialog.setArguments(createArgumentsWithMax(message, messageId));
        return dialog;
    }
}
