/*
 * Extends the text-input dialog with checks on the folder name. The field is limited to 100
 * characters and prefilled from getInitialName. OK trims the text and rejects an empty name, or
 * one already taken ignoring case, with a toast while the dialog stays open. Otherwise it adds the
 * subclass's progress dialog with the same target and closes. isSameFolder lets a subclass leave
 * one folder out of the check.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Asks for a folder name that is not empty and not taken by another of the account's folders
 * ("folders"), then hands it on to the operation's progress dialog, which answers the target.
 */
public abstract class FolderNameDialog extends BaseTextInputDialog {

    protected static Bundle createArguments(int title, List<MailBoxFolder> folders) {
        Bundle args = createArguments(title, 0);
        // Copied into an ArrayList so the stored list is Serializable whatever list was passed in.
        args.putSerializable("folders", (Serializable) new ArrayList<>(folders));
        return args;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        View view = super.createContentView(layoutInflater);
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        String name = getInitialName();
        if (name != null) {
            getEditText().setText(name);
            // Puts the cursor after the prefilled name.
            getEditText().setSelection(name.length());
        }
        return view;
    }

    protected String getInitialName() {
        return null;
    }

    @Override
    protected void onOkClicked() {
        // Trimmed first, so "  Inbox " is checked and handed on as "Inbox".
        String name = getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.folder_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isNameTaken(name)) {
            Toast.makeText(getActivity(), R.string.folder_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ActionResultDialog progress = createProgress(name);
        Fragment target = getTargetFragment();
        if (target != null) {
            progress.setTargetFragment(target, getTargetRequestCode());
        }
        getFragmentManager().beginTransaction().add(progress, "folder_progress").commitAllowingStateLoss();
        dismissAllowingStateLoss();
    }

    @Override
    protected void onCancelClicked() {
        // A cancel is reported to the target.
        sendCanceledResult();
    }

    @SuppressWarnings("unchecked")
    private boolean isNameTaken(String name) {
        List<MailBoxFolder> folders = (List<MailBoxFolder>) getArguments().getSerializable("folders");
        if (folders != null) {
            for (MailBoxFolder folder : folders) {
                // Compared ignoring case, so "work" clashes with an existing "Work". A missing
                // folders argument means there is never a clash.
                if (name.equalsIgnoreCase(folder.getName()) && !isSameFolder(folder)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isSameFolder(MailBoxFolder folder) {
        return false;
    }

    protected abstract ActionResultDialog createProgress(String name);
}
