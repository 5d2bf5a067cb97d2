/*
 * Extends ProgressDialog with a static show for the common blocking case and with accessors for
 * its dialog and message view.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A progress dialog of the app: a spinner or a bar with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Builds and shows an indeterminate, non-cancelable dialog.
     */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Back cannot close it, so the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public Dialog getDialog() {
        // Returns itself, so callers written against getDialog get the dialog directly.
        return this;
    }

    /**
     * The text view of the message; null until the dialog has been created.
     */
    public TextView getMessageView() {
        // Looked up by the framework's message id.
        return (TextView) findViewById(android.R.id.message);
    }
}
