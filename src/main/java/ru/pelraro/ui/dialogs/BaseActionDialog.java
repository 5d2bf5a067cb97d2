/*
 * Builds an OK/Cancel alert dialog whose title and message are string resource ids in the fragment
 * arguments, with an optional "show again" checkbox inflated from a layout. Callers fill those
 * arguments through RepeatDialogBuilder, including the editor factory that travels back in the
 * result. OK sends RESULT_OK with that factory, runs the onResultReady hook and then stores the
 * checkbox state as a boolean preference. Cancel sends a cancelled result and dismisses. The
 * checkbox field is only set in onCreateDialog, so isShowAgainChecked and saveShowAgainPreference
 * need the dialog to have been created first.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.my.mail.R;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.uikit.dialog.AlertDialog;

public abstract class BaseActionDialog extends DataManagerDialog {

    /**
     * Assigned in onCreateDialog even when the view is not attached to the dialog, and null before
     * that call.
     */
    private CheckBox showAgainCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected String getMessage() {
        // The "message" argument must hold a real string resource id, as written by
        // RepeatDialogBuilder.setMessage; an absent key reads as 0.
        return getString(getArguments().getInt("message"));
    }

    /**
     * Every setter writes into one Bundle, and build returns that same Bundle, so setter calls
     * made after build still change it.
     */
    public static class RepeatDialogBuilder {
        private final Bundle mArguments = new Bundle();

        protected RepeatDialogBuilder() {
        }

        public RepeatDialogBuilder setFolderId(long folderId) {
            mArguments.putLong("folder_id", folderId);
            return this;
        }

        public RepeatDialogBuilder setTitle(@StringRes int title) {
            mArguments.putInt("title", title);
            return this;
        }

        /**
         * The id is stored under "message", the key getMessage reads, despite the parameter name.
         */
        public RepeatDialogBuilder setMessage(@StringRes int title) {
            mArguments.putInt("message", title);
            return this;
        }

        public RepeatDialogBuilder setEditorFactory(@NonNull EditorFactory editorFactory) {
            // The same key is read back by getEditorFactory and copied into the result intent by
            // onConfirmed.
            mArguments.putSerializable("editor_factory", editorFactory);
            return this;
        }

        public Bundle build() {
            return mArguments;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated on every creation, so the checkbox reference exists even when the view is not
        // shown.
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.repeat_dialog_layout, null);
        showAgainCheckBox = (CheckBox) view.findViewById(R.id.show_dialog_again);
        if (isShowAgainEnabled()) {
            builder.setView(view);
        }
        return builder.setTitle(getTitle())
                .setMessage(getMessage())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int which) {
                        onConfirmed();
                        // Dismissing with state loss allowed avoids an exception if the host state
                        // was already saved when OK is tapped.
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onCancelled();
                    }
                })
                .applyDefaultStyle()
                .create()
                .getDialog();
    }

    protected int getTitle() {
        return getArguments().getInt("title");
    }

    public boolean isShowAgainChecked() {
        return showAgainCheckBox.isChecked();
    }

    protected static RepeatDialogBuilder builder() {
        return new RepeatDialogBuilder();
    }

    protected EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    protected EntityAction.Entity getEntity() {
        return getEditorFactory().getEntity();
    }

    protected void onConfirmed() {
        // The factory is re-sent under the same key, so the receiver reads it just as this dialog
        // does.
        sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", getArguments().getSerializable("editor_factory")));
        onResultReady();
        // Runs after the result is sent and the hook has run; it reads the checkbox, which must
        // still be set.
        saveShowAgainPreference();
    }

    protected void saveShowAgainPreference() {
        final FragmentActivity activity = getActivity();
        if (getShowsDialog() && isShowAgainEnabled()) {
            // "pref_key" has no setter in RepeatDialogBuilder, so the caller must add it to the
            // arguments separately.
            final String pref_key = getArguments().getString("pref_key");
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean(pref_key, !isShowAgainChecked()).apply();
        }
    }

    protected void onCancelled() {
        sendCanceledResult();
        dismissAllowingStateLoss();
    }

    /**
     * Subclasses returning false get no checkbox view and no preference write.
     */
    public boolean isShowAgainEnabled() {
        return true;
    }

    /**
     * Hook called after the result is sent and before the preference is saved.
     */
    protected void onResultReady() {
    }
}
