/*
 * Defines the actions a confirmation screen sends to its presenter. It also defines the callbacks
 * through which the presenter reports sender names, counting progress, dismissal and completion.
 */
package ru.pelraro.ui.presentation;

public interface ConfirmActions {
    void onConfirm(boolean keepOperation);

    void onCancel();

    void onLoadRequested();

    interface ConfirmCallbacks {
        void onSenderNamesLoaded(String[] senderNames);

        void onCountProgress(int current, int total);

        void onDismissRequested();

        void onEditCompleted();

        void onSenderNamesCompleted();

        void onCountCompleted();
    }
}
