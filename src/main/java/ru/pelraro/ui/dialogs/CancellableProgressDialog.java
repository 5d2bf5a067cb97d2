/*
 * Progress dialog whose cancellation stops an attached command instead of reporting a cancelled
 * result to the target fragment.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.mailbox.cmd.Cancellable;

public abstract class CancellableProgressDialog extends ProgressDialogFragment {

    private Cancellable command;

    public void setCommand(Cancellable command) {
        this.command = command;
    }

    @Override
    protected void onCancelled() {
        if (command != null) {
            command.cancel();
        }
    }
}
