/*
 * Hosts a LoadingDialog that shows a title, a message and either determinate or indeterminate
 * progress across configuration changes. The fragment is retained, so the message field outlives
 * the dialog; the maximum is kept in the arguments and the current progress in the saved state,
 * and createDialog reapplies all three when it rebuilds the dialog. Cancelling through the dialog
 * view's click listener and cancelling through the system both go through onCancelled, which
 * reports RESULT_CANCELED to the target fragment. The setters act on the live dialog, so they need
 * onCreateDialog to have run.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.widget.ProgressDialogView;

@LogConfig(logLevel = Level.D, logTag = "ProgressDialogFragment")
public class ProgressDialogFragment extends DialogFragment {

    private static final Log LOG = Log.getLog(ProgressDialogFragment.class);

    private LoadingDialog progressDialog;
    /**
     * Starts empty rather than null because createDialog calls toString on it.
     */
    private CharSequence message = "";

    public static ProgressDialogFragment newInstance(String title) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(createTitleArguments(title));
        return fragment;
    }

    public static Bundle createArgumentsWithMax(String title, int max) {
        Bundle args = createTitleArguments(title);
        args.putInt("extra_max", max);
        return args;
    }

    public static Bundle createTitleArguments(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        return args;
    }

    protected void onCancelled() {
        if (getTargetFragment() != null) {
            LOG.d("set cancel result for fragment " + getTargetFragment());
            // Sends null intent data; the target decides how to react to the cancellation.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the message and the target link across rotation, while the dialog itself
        // is rebuilt.
        setRetainInstance(true);

    }

    /**
     * Final, so subclasses customise createDialog instead; the built dialog is kept for the
     * setters.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = createDialog(savedInstanceState);
        return progressDialog.getDialog();
    }

    protected LoadingDialog createDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        LoadingDialog dialog = new ProgressDialogView(getActivity(), title, message.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelled();
            }
        });
        dialog.setProgressStyle(0);
        dialog.setCanceledOnTouchOutside(false);
        // The default of 0 keeps the dialog indeterminate until setMax supplies a positive value.
        applyMax(dialog, getArguments().getInt("extra_max", 0));
        if (savedInstanceState != null) {
            // Restores the progress written by onSaveInstanceState; on first creation nothing is
            // restored.
            dialog.setProgress(savedInstanceState.getInt("extra_progress"));
        }
        return dialog;
    }

    // A positive max switches the dialog to determinate progress
    private void applyMax(LoadingDialog dialog, int max) {
        if (max > 0) {
            dialog.setIndeterminate(false);
            dialog.setMax(max);
        } else {
            dialog.setIndeterminate(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (progressDialog != null) {
            // Skipped before the first dialog exists, in which case no progress is restored later.
            outState.putInt("extra_progress", progressDialog.getProgress());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCancelled();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // progressDialog is null until onCreateDialog has run, so calling this earlier throws.
        progressDialog.setMessage(message);
    }

    public void setMax(int max) {
        applyMax(progressDialog, max);
        // Written back into the arguments, so createDialog applies the same max when the dialog is
        // rebuilt.
        getArguments().putInt("extra_max", max);
    }

    public void setProgress(int value) {
        progressDialog.setProgress(value);
    }

    public TextView getMessageView() {
        return progressDialog.getMessageView();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Otherwise the retained fragment's dialog would send its dismiss message while the
            // view is torn down on a configuration change, and that would dismiss the fragment.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        // Hands out the application context (or null while detached), so callers never hold the
        // activity.
        Context context = super.getContext();
        return context == null ? null : context.getApplicationContext();
    }
}
