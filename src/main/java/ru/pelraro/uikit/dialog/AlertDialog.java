/*
 * The constructors are package-private, so code elsewhere creates one through the nested Builder.
 * create is overridden only to return this as an AlertDialog, so a caller chaining from create
 * keeps that type.
 */
package ru.pelraro.uikit.dialog;

import android.content.Context;

/**
 * An alert dialog built the framework way: new AlertDialog.Builder(context)...create(). It is an
 * AlertDialogBuilder that has built its dialog.
 */
public class AlertDialog extends AlertDialogBuilder {

    AlertDialog(Context context) {
        super(context);
    }

    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog create() {
        super.create();
        return this;
    }

    public static class Builder extends AlertDialog {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
