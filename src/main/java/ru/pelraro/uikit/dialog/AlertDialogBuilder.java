/*
 * Wraps the support library's AlertDialog.Builder. Every setter forwards to it and returns this
 * for chaining, and create turns the collected settings into a dialog held in a field. show,
 * getDialog and getListView build that dialog on first need. Settings made after the dialog exists
 * reach only a dialog made by a later create.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Builds an alert dialog of the app's theme and keeps the dialog it built, so the caller can show
 * it, hand it to a dialog fragment or reach its list. A title or message resource of 0 means none.
 */
public class AlertDialogBuilder {

    /**
     * Collects the settings and is never replaced, so each create reads everything set so far.
     */
    private final android.support.v7.app.AlertDialog.Builder builder;
    /**
     * Null until create runs; every call to create replaces it with a new dialog.
     */
    private android.support.v7.app.AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        builder = new android.support.v7.app.AlertDialog.Builder(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        builder = new android.support.v7.app.AlertDialog.Builder(context, themeResId);
    }

    public Context getContext() {
        return builder.getContext();
    }

    public AlertDialogBuilder setTitle(@StringRes int titleId) {
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        return this;
    }

    /**
     * A null title is passed on as is, unlike the resource form, which skips 0.
     */
    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int messageId) {
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    /**
     * The view takes the place of the title.
     */
    public AlertDialogBuilder setCustomView(View view) {
        builder.setCustomTitle(view);
        return this;
    }

    public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        builder.setAdapter(adapter, listener);
        return this;
    }

    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    /**
     * The resource id goes straight to the builder; unlike setTitle and setMessage, 0 is not
     * filtered out here.
     */
    public AlertDialogBuilder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    /**
     * The dialog takes the app theme's alert dialog style, which is the default one.
     */
    public AlertDialogBuilder applyDefaultStyle() {
        return this;
    }

    public AlertDialogBuilder create() {
        // A second call builds a new dialog and drops the reference to the first, so dismiss and
        // getDialog act only on the newest one.
        dialog = builder.create();
        return this;
    }

    /**
     * Shows the dialog, building it first if create was not called.
     */
    public AlertDialogBuilder show() {
        if (dialog == null) {
            create();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Before any create there is nothing to dismiss, so the call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        // Builds the dialog on first use, so a dialog fragment can take it without show having
        // been called.
        if (dialog == null) {
            create();
        }
        return dialog;
    }

    public ListView getListView() {
        // The cast holds because every dialog here comes from the support builder; going through
        // getDialog builds the dialog if needed.
        return ((android.support.v7.app.AlertDialog) getDialog()).getListView();
    }

    /**
     * The same builder under the name some screens use.
     */
    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
