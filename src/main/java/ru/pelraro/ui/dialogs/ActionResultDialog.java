/*
 * Shows an indeterminate progress dialog that cannot be cancelled, and calls the subclass's
 * performAction the first time the fragment starts. The actionStarted flag is set in onStart,
 * saved in onSaveInstanceState and read back in onCreate. Title and message come from resource ids
 * in the arguments or from plain message text. The action code is kept in the arguments, and also
 * as the request code when there is a target.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.widget.ProgressDialogView;

/**
 * A progress dialog that runs one operation (clean, rename, move, mark...) as soon as it is
 * shown, and is dismissed by the operation's callbacks, which also hand the result to the target.
 * The operation starts once per dialog: a recreated dialog does not start it again.
 */
@LogConfig(logLevel = Level.D, logTag = "ActionResultDialog")
public abstract class ActionResultDialog extends DataManagerDialog {

    private static final Log LOG = Log.getLog(ActionResultDialog.class);

    private boolean actionStarted;

    protected static Bundle createArguments(int titleId, int messageId) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        return args;
    }

    /**
     * With the message as text, for a message made up at run time.
     */
    protected static Bundle createArguments(int titleId, String message) {
        // Message id 0 makes onCreateDialog fall back to the text stored under message_text.
        Bundle args = createArguments(titleId, 0);
        args.putString("message_text", message);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // A fresh dialog has no saved state, so the flag starts false and onStart runs the action.
        actionStarted = savedInstanceState != null && savedInstanceState.getBoolean("action_started", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleId = args != null ? args.getInt("title") : 0;
        int messageId = args != null ? args.getInt("message") : 0;
        String title = titleId != 0 ? getString(titleId) : null;
        // A resource message wins over text, and with neither the message is empty. For example,
        // message id 0 with message_text "x" gives "x".
        String message = messageId != 0 ? getString(messageId)
                : args != null && args.getString("message_text") != null ? args.getString("message_text") : "";
        LoadingDialog dialog = new ProgressDialogView(getActivity(), title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress view's button reports a cancel to the target before the dialog
                // closes.
                sendCanceledResult();
                dismissAllowingStateLoss();
            }
        });
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog.getDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, including a return from the background, so the flag limits
        // the action to one call.
        if (!actionStarted) {
            actionStarted = true;
            LOG.d("performAction " + this);
            performAction();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("action_started", actionStarted);
    }

    /**
     * The operation of this dialog; its event dismisses the dialog when done.
     */
    protected abstract void performAction();

    public void setTargetFragmentWithCode(Fragment fragment, int code) {
        setTargetFragment(fragment, code);
    }

    /**
     * The action and entity code of the operation, for a dialog shown without a target fragment.
     */
    public void setActionCode(int code) {
        // Only a dialog that already has a target gets the new code as its request code. The code
        // is stored in the arguments either way.
        if (getTargetFragment() != null) {
            setTargetFragment(getTargetFragment(), code);
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt("action_code", code);
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    public int getActionCode() {
        // Prefers the stored action code and falls back to the target request code. For example,
        // setActionCode(5) gives 5, and with no call at all it gives getTargetRequestCode().
        return getArguments() != null ? getArguments().getInt("action_code", getTargetRequestCode()) : getTargetRequestCode();
    }

    protected MailContentApi getMailContentApi() {
        return getDataManager();
    }
}
