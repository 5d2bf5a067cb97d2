/*
 * Asks the user for the password of a protected mailbox folder and carries the folder in the
 * fragment arguments. On attach it resolves a FolderLoginListener from the activity and reads the
 * folder back, and the title then shows the folder name. OK with an empty field shows an error
 * message and reports denial, while a non-empty password goes to a FolderLoginProgressDialog;
 * Cancel reports cancellation. The first OK or Cancel click sets a guard flag, so later clicks on
 * the same instance do nothing.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.BaseTextInputDialog;
import ru.pelraro.utils.ActivityLocator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

/**
 * Dialog for entering folder password.
 */
@LogConfig(logTag = "FolderPasswordDialog", logLevel = Level.D)
public class FolderPasswordDialog extends BaseTextInputDialog {

    private static final Log log = Log.getLog(FolderPasswordDialog.class);

    private FolderLoginListener listener;
    private MailBoxFolder folder;
    private boolean actionInProgress;

    public static FolderPasswordDialog newInstance(MailBoxFolder folder) {
        FolderPasswordDialog dialog = new FolderPasswordDialog();
        dialog.setArguments(createArguments(folder));
        return dialog;
    }

    protected static Bundle createArguments(MailBoxFolder folder) {
        Bundle arguments = createArguments(R.string.dlg_folder_password_title, 0);
        // The folder object itself is stored under the "folderName" key, which onAttach reads back
        // and casts.
        arguments.putSerializable("folderName", folder);
        return arguments;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = ActivityLocator.locate(activity, FolderLoginListener.class);
        folder = (MailBoxFolder) getArguments().getSerializable("folderName");
        log.d("onAttach");
    }

    @Override
    public CharSequence getTitle() {
        // Depends on onAttach having set folder; the int under "title" is used as a string
        // resource and formatted with the folder's display name.
        return getString(getArguments().getInt("title"), folder.getName(getActivity()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = super.createContentView(inflater);
        // Combining the text class with the password variation makes the field mask the typed
        // characters.
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return view;
    }

    @Override
    protected void onOkClicked() {
        if (beginAction()) {
            super.onOkClicked();
            final String password = getEditText().getText().toString();
            // TextUtils.isEmpty only rejects a zero-length field, so a single space still counts
            // as a password.
            if (TextUtils.isEmpty(password)) {
                AppReporter.from(getContext()).newMessage().withText(getString(R.string.mailbox_folder_need_input_password))
                        .withLongDuration().withErrorStyle().show();
                listener.onFolderLoginDenied();
            } else {
                FolderLoginProgressDialog d = FolderLoginProgressDialog.newInstance(folder, password);
                // commitAllowingStateLoss lets the progress dialog be added even after the
                // activity has saved its state.
                getFragmentManager()
                        .beginTransaction()
                        .add(d, "tag_progress")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCancelClicked() {
        if (beginAction()) {
            super.onCancelClicked();
            listener.onFolderLoginCancelled(folder);
        }
    }

    private boolean beginAction() {
        if (actionInProgress) {
            return false;
        } else {
            actionInProgress = true;
        }
        return true;
    }
}
