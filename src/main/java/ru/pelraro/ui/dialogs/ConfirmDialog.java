/*
 * Routes ConfirmDialog2's result methods through two overridable hooks. sendPositiveResult and
 * sendCanceledResult are final and call onDeletionConfirmed and onDeletionCanceled, whose defaults
 * call the parent's versions. A subclass that overrides a hook and skips super sends no result.
 * Text arguments go under extra_title and extra_message.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * The two-button confirmation with a title and message given as resources or as text, reporting
 * to a target fragment. Subclasses act on the answer in {@link #onDeletionConfirmed} and
 * {@link #onDeletionCanceled}, which by default send the result.
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public static ConfirmDialog newInstance(int title, int message, int okRes, int cancelRes) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(createArguments(title, message, okRes, cancelRes));
        return dialog;
    }

    public static ConfirmDialog create(int title, int message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(createBaseArguments(title, message));
        return dialog;
    }

    public static ConfirmDialog create(String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putString("extra_message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate. Making isCancelAllowed return false keeps the dialog open until a
        // button is pressed.
        setCancelable(isCancelAllowed());
    }

    public void setRequestTarget(Fragment fragment, RequestCode requestCode) {
        setTargetFragment(fragment, requestCode);
    }

    @Override
    protected final void sendPositiveResult() {
        // Final, so subclasses react to the answer only through onDeletionConfirmed.
        onDeletionConfirmed();
    }

    @Override
    protected final void sendCanceledResult() {
        onDeletionCanceled();
    }

    protected void onDeletionConfirmed() {
        // Calls the parent's version directly, because this class's sendPositiveResult would loop
        // back here.
        super.sendPositiveResult();
    }

    protected void onDeletionCanceled() {
        super.sendCanceledResult();
    }

    /**
     * Whether back or a tap outside closes the dialog without an answer.
     */
    protected boolean isCancelAllowed() {
        return true;
    }
}
