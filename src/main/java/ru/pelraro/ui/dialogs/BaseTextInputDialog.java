/*
 * Builds an alert dialog with one text field and routes its outcomes to hooks. OK goes to
 * onOkClicked, Cancel goes to onCancelClicked, and any other cancel goes through onCancel to
 * onCancelClicked as well. Subclasses change the content in createContentView and read the field
 * through getEditText. Focusing the field keeps the soft keyboard shown.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.my.mail.R;

import ru.pelraro.uikit.dialog.AlertDialog;

/**
 * OK/Cancel dialog around a text field. A cancel by back key or outside touch calls
 * onCancelClicked, just like the Cancel button.
 */
public class BaseTextInputDialog extends BaseDialogFragment implements View.OnFocusChangeListener {

    /**
     * Set by createContentView through setEditText, and null until onCreateDialog has run.
     */
    private EditText editText;

    /**
     * Both values are string resource ids. getTitle passes the title to getString, so it must not
     * be 0.
     */
    protected static Bundle createArguments(int title, int message) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity ctx = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Built before the buttons are wired, so the field exists and is stored before any button
        // can be pressed.
        final View view = createContentView(LayoutInflater.from(builder.getContext()));
        builder.setTitle(getTitle());
        return builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onOkClicked();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onCancelClicked();
                    }
                }).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Forwards to the fragment's onCancel, which calls onCancelClicked.
                        BaseTextInputDialog.this.onCancel(dialog);
                    }
                })
                .setView(view)
                .create()
                .getDialog();
    }

    /**
     * Subclasses may call this and reuse the R.id.text field. It is also exposed through
     * getEditText.
     */
    protected View createContentView(LayoutInflater layoutInflater) {
        // Inflated without a parent, and the dialog's setView attaches it later.
        View view = layoutInflater.inflate(R.layout.dlg_folder_pass, null, false);
        EditText editText = (EditText) view.findViewById(R.id.text);
        // The fragment listens for focus so it can force the keyboard open in onFocusChange.
        editText.setOnFocusChangeListener(this);
        setEditText(editText);
        return view;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Overrides the fragment's cancel handling without calling super, so a cancel does only
        // what onCancelClicked does.
        onCancelClicked();
    }

    public CharSequence getTitle() {
        // Read from the arguments on each call, so it still works after recreation.
        return getString(getArguments().getInt("title"));
    }

    /**
     * Both hooks are empty here, so without an override OK and Cancel do nothing beyond the
     * dialog's own handling.
     */
    protected void onOkClicked() {
    }

    protected void onCancelClicked() {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Forces the soft keyboard open when the field gains focus. Both the dialog and its window
        // may be null, so each is checked.
        if (hasFocus) {
            final Dialog dlg = getDialog();
            if (dlg != null) {
                Window window = dlg.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    }
}
