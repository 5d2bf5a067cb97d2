/*
 * Sets up a LoadingDialog with a title, a message and a negative button that uses the platform's
 * Cancel label and calls the given listener. The shorter constructor passes a null title.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.uikit.dialog.LoadingDialog;

/**
 * A progress dialog with a Cancel button that reports to the given listener.
 */
public class ProgressDialogView extends LoadingDialog {

    public ProgressDialogView(Context context, String title, String message, DialogInterface.OnClickListener cancelListener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), cancelListener);
    }

    public ProgressDialogView(Context context, String message, DialogInterface.OnClickListener cancelListener) {
        this(context, null, message, cancelListener);
    }
}
